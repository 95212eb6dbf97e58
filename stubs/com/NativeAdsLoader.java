// Stand-in for the app maker's ad helper com.NativeAdsLoader (its code is not in this project).
// No ad is ever ready here: isReady answers false and load loads nothing and sends nothing.
// Safe_Activity uses it as Menu_Activity uses com.a_2 (isReady ~ a_2.d, load ~ a_2.b).
package com;

import android.content.Context;

public class NativeAdsLoader {

    public static void load(Context context) {
    }

    public static boolean isReady(Context context) {
        return false;
    }
}
