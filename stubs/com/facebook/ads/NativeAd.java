// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (not rebuilt here). No ad is
// ever loaded: loadAd requests nothing and reports an error to the listener on the main thread
// (unless destroy came first), and the getters answer null as for an ad not loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    /** An ad image; none is ever made, since no ad loads. */
    public static class Image {
        private Image() {
        }
    }

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    /** Nothing is downloaded: there is no ad image to show. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** Nothing to register: no ad is loaded, so there is nothing to click. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
