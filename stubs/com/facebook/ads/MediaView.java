// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (not rebuilt here): the
// native ad's cover in native_ad_layout. It stays empty, since no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
