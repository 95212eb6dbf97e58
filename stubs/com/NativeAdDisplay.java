// Stand-in for the app maker's ad helper com.NativeAdDisplay (its code is not in this project):
// show shows nothing. Directory_Activity uses it as Menu_Activity uses com.c_2.a.
package com;

import android.content.Context;

public class NativeAdDisplay {

    public static void show(Context context) {
    }
}
