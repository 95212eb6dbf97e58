// Stand-in for the app maker's ad helper com.AdCheck (its code is not in this project): the
// "can show ads" check, which always answers false, since no ad is shown here. com.AdUtils is
// called the same way (AudioFragment) and looks like the same helper under another name.
package com;

import android.content.Context;

public class AdCheck {

    public static boolean canShowAds(Context context) {
        return false;
    }
}
