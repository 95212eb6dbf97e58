// Stand-in for the app maker's obfuscated ad helper com.a_2 (its code is not in this project),
// under the name the code calls. d is the "can show ads" gate (Menu_Activity), answering false:
// no ad is shown here; b (an ad load/show) and c (called once at MainActivity's start) do
// nothing and send nothing. It is used as com.NativeAdsLoader (Safe_Activity) and com.AdDisplay
// (Directory_Activity) are: d ~ isReady/isAvailable, b ~ NativeAdsLoader.load/AdDisplay.show.
package com;

import android.content.Context;

public class a_2 {

    public static boolean d(Context context) {
        return false;
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }
}
