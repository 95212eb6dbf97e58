// Stand-in for the app maker's ad helper com.StandardAdsLoader (its code is not in this project):
// load loads and shows nothing and sends nothing. Safe_Activity uses it as Menu_Activity uses
// com.c_2.a.
package com;

import android.content.Context;

public class StandardAdsLoader {

    public static void load(Context context) {
    }
}
