package com.example.ashish.filemanager;

import android.app.Application;

import com.balram.locker.view.AppLocker;
import com.example.ashish.filemanager.safe.CustomPinActivity;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

// The app's Application: switches on the two PIN libraries at start, the app-wide passcode
// (AppLocker.getInstance().getAppLock() for the drawer's Password rows) and the vault's PIN screen.
public class FileManagerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppLocker.getInstance().enableAppLock(this);
        LockManager.getInstance().enableAppLock(this, CustomPinActivity.class);
    }
}
