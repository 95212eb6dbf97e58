// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.managers.LockManager (library not served): the
// process-wide switch of the PIN lock. Its state is static, so `new LockManager<>()` and getInstance() see the
// same lock. The app's Application (or, failing that, the first PIN screen) enables it.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager<T extends AppLockActivity> {
    private static LockManager instance;
    private static AppLock appLock;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager<>();
        }
        return instance;
    }

    /** activityClass is the PIN screen; the app starts it itself, so it is not kept here. */
    public void enableAppLock(Context context, Class<T> activityClass) {
        if (appLock == null) {
            appLock = new AppLock(context);
        }
    }

    /** True while the lock is switched on and a PIN is stored. */
    public boolean isAppLockEnabled() {
        return appLock != null && appLock.isPasscodeSet();
    }

    public void disableAppLock() {
        appLock = null;
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
