// Stand-in for the app maker's ad helper com.NativeAdHelper (its code is not in this project).
// It looks like com.AdLoader under another name (loadAd = AdLoader.load) and, like it, loads
// and shows nothing and sends nothing.
package com;

import android.app.Activity;
import android.content.Context;

public class NativeAdHelper {

    public static void init(Context context) {
        AdLoader.init(context);
    }

    public static void loadAd(boolean first, boolean second, Activity activity, String placement) {
        AdLoader.load(first, second, activity, placement);
    }
}
