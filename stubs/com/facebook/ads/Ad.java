// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not rebuilt here): the type that
// AdView and NativeAd share and that AdListener's callbacks receive. No ad is ever served.
package com.facebook.ads;

public interface Ad {
}
