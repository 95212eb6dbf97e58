// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (not rebuilt here): the banner
// size handed to AdView.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
