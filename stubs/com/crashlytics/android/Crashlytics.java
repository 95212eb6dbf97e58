// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit (not rebuilt here): it
// reports nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
