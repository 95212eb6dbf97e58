// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener (not rebuilt here). Here
// only onError is ever called: every load ends in an error, so no ad loads, shows or is clicked.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
