// Stand-in for the app maker's ad helper com.AdDisplay (its code is not in this project): no ad
// is ever available here (isAvailable answers false) and show shows nothing. Directory_Activity
// uses it as Menu_Activity uses com.a_2 (isAvailable ~ a_2.d, show ~ a_2.b).
package com;

import android.content.Context;

public class AdDisplay {

    public static boolean isAvailable(Context context) {
        return false;
    }

    public static void show(Context context) {
    }
}
