// Stand-in for Crashlytics' com.crashlytics.android.answers.Answers kit (not rebuilt here): it
// sends no event anywhere.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    /** The kit given to Fabric.with, or null when none was. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    /** Sends nothing. */
    public void logCustom(CustomEvent event) {
    }
}
