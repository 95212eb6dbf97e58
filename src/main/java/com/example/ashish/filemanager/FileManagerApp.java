package com.example.ashish.filemanager;

import android.app.Application;

import com.balram.locker.view.AppLocker;

// The app's Application: switches on the app-wide passcode library at start, so that
// AppLocker.getInstance().getAppLock() is ready for the drawer's Password rows.
public class FileManagerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppLocker.getInstance().enableAppLock(this);
    }
}
