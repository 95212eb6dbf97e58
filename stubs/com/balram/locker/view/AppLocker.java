// Stand-in for AppLocker's com.balram.locker.view.AppLocker (library not served): the entry point of the
// app-wide passcode. enableAppLock is called once by the app's Application; getAppLock() is null before that.
package com.balram.locker.view;

import android.app.Application;

public class AppLocker {
    private static AppLocker instance;
    private AppLock appLock;

    public static synchronized AppLocker getInstance() {
        if (instance == null) {
            instance = new AppLocker();
        }
        return instance;
    }

    public void enableAppLock(Application app) {
        if (appLock == null) {
            appLock = new AppLock(app);
        }
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
