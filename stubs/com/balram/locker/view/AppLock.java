// Stand-in for AppLocker's AppLock (com.balram.locker, library not served): keeps the app-wide passcode as a
// salted SHA-256 hash in its own preferences, and asks for it (LockActivity, unlock step) whenever the app
// comes to the foreground while a passcode is set.
package com.balram.locker.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class AppLock implements Application.ActivityLifecycleCallbacks {
    private static final String PREFS = "com.balram.locker", HASH = "passcode_hash", SALT = "passcode_salt";
    private final SharedPreferences prefs;
    private int started;
    private boolean changingConfigurations;

    AppLock(Application app) {
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        app.registerActivityLifecycleCallbacks(this);
    }

    public boolean isPasscodeSet() {
        return prefs.contains(HASH);
    }

    /** Stores a new passcode, or removes it when passcode is null. */
    public void setPasscode(String passcode) {
        if (passcode == null) {
            prefs.edit().remove(HASH).remove(SALT).apply();
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        prefs.edit().putString(SALT, saltText).putString(HASH, hash(saltText, passcode)).apply();
    }

    public boolean checkPasscode(String passcode) {
        String stored = prefs.getString(HASH, null);
        return stored != null && MessageDigest.isEqual(stored.getBytes(), hash(prefs.getString(SALT, ""), passcode).getBytes());
    }

    private static String hash(String salt, String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(digest.digest((salt + passcode).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (changingConfigurations) {
            changingConfigurations = false;
            return;
        }
        if (started++ == 0 && isPasscodeSet() && !(activity instanceof LockActivity)) {
            activity.startActivity(new Intent(activity, LockActivity.class).putExtra(LockActivity.TYPE, LockActivity.UNLOCK_PASSWORD));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            changingConfigurations = true;
        } else {
            started--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
