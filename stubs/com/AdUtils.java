// Stand-in for the app maker's ad helper com.AdUtils (its code is not in this project): the
// "can show ads" check, which always answers false, since no ad is shown here. It looks like
// com.AdCheck (VideoFragment) under another name, and answers what AdCheck answers.
package com;

import android.content.Context;

public class AdUtils {

    public static boolean canShowAds(Context context) {
        return AdCheck.canShowAds(context);
    }
}
