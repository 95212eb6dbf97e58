// Stand-in for the app maker's obfuscated ad helper com.c_2 (its code is not in this project),
// under the name the code calls: a (an ad load/show, run only when com.a_2.d allows it) does
// nothing and sends nothing. It is used as com.StandardAdsLoader.load (Safe_Activity) and
// com.NativeAdDisplay.show (Directory_Activity) are.
package com;

import android.content.Context;

public class c_2 {

    public static void a(Context context) {
    }
}
