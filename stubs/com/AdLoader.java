// Stand-in for the app maker's ad helper com.AdLoader (its code is not in this project), which
// would fill the screen's ad placeholder. Here it loads and shows nothing and sends nothing.
// com.NativeAdHelper (init, loadAd) is called the same way and looks like the same helper.
package com;

import android.app.Activity;
import android.content.Context;

public class AdLoader {

    public static void init(Context context) {
    }

    public static void load(boolean first, boolean second, Activity activity, String placement) {
    }
}
