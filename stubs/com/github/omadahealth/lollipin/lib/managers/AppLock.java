// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.managers.AppLock (library not served): keeps the
// PIN as a salted hash in the default SharedPreferences under LolliPin's keys ("PASSCODE", "ALGORITHM",
// "PASSWORD_SALT_PREFERENCE_KEY"), which the app removes itself when the PIN is turned off or forgotten.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class AppLock {
    private static final String PASSWORD_PREFERENCE_KEY = "PASSCODE", PASSWORD_ALGORITHM_PREFERENCE_KEY = "ALGORITHM",
            PASSWORD_SALT_PREFERENCE_KEY = "PASSWORD_SALT_PREFERENCE_KEY", ALGORITHM = "SHA-256";
    private final SharedPreferences prefs;

    AppLock(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean isPasscodeSet() {
        return prefs.contains(PASSWORD_PREFERENCE_KEY);
    }

    public void setPasscode(String passcode) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        prefs.edit().putString(PASSWORD_SALT_PREFERENCE_KEY, saltText).putString(PASSWORD_ALGORITHM_PREFERENCE_KEY, ALGORITHM)
                .putString(PASSWORD_PREFERENCE_KEY, hash(ALGORITHM, saltText, passcode)).apply();
    }

    public boolean checkPasscode(String passcode) {
        String stored = prefs.getString(PASSWORD_PREFERENCE_KEY, null);
        return stored != null && MessageDigest.isEqual(stored.getBytes(), hash(prefs.getString(PASSWORD_ALGORITHM_PREFERENCE_KEY, ALGORITHM),
                prefs.getString(PASSWORD_SALT_PREFERENCE_KEY, ""), passcode).getBytes());
    }

    private static String hash(String algorithm, String salt, String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return Base64.encodeToString(digest.digest((salt + passcode).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
