/*
 * Lock screen for the safe, built on the app-lock library's base AppLockActivity, whose PIN
 * handling it extends with a forgotten-PIN path and a guarded back button. Forgotten-PIN compares
 * the typed text with the recovery answer that Safe_Activity saves under "password". On a match it
 * wipes the stored PIN settings, turns the lock off and reopens Safe_Activity. Back only leaves
 * once "OnBackPress" is true, and then it also raises Safe_Activity.closeOnResume so the safe
 * closes too.
 */
package com.example.ashish.filemanager.safe;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.dialog.ForgetPasswordDialog;

import java.util.Objects;

public class CustomPinActivity extends com.github.omadahealth.lollipin.lib.managers.AppLockActivity {
    SharedPreferences preferences;

    @Override
    public void showForgotDialog() {
        // The same default preferences Safe_Activity writes to, so "password" here is the security
        // answer chosen in its SecurityKeyDialog.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ForgetPasswordDialog forgetDialog = new ForgetPasswordDialog(new ForgetPasswordDialog.ForgetPasswordListener() {
            @Override
            public void onDone(View view, Dialog dialog, EditText passwordEdit) {
                if (Objects.equals(passwordEdit.getText().toString(), preferences.getString("password", ""))) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // With firstTime false, a later PIN creation from Safe_Activity goes through
                    // the first-time path again and then asks for a recovery answer if none is
                    // saved.
                    editor.putBoolean("firstTime", false);
                    // Clears the stored passcode and its related lock settings; this apply also
                    // commits the firstTime change queued on the same editor.
                    editor.remove("PASSCODE").remove("LAST_ACTIVE_MILLIS").remove("ALGORITHM").remove("TIMEOUT_MILLIS_PREFERENCE_KEY").remove("LOGO_ID_PREFERENCE_KEY").remove("SHOW_FORGOT_PREFERENCE_KEY").remove("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY").remove("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY").apply();
                    // With pinEnable false, Safe_Activity.onCreate skips the whole PIN flow, so
                    // the reopened safe shows its tabs directly.
                    editor.putBoolean("pinEnable", false);
                    editor.apply();
                    new com.github.omadahealth.lollipin.lib.managers.LockManager<>().disableAppLock();
                    // Opens a fresh safe screen, then closes this lock screen so back does not
                    // return to it.
                    startActivity(new Intent(com.example.ashish.filemanager.safe.CustomPinActivity.this, Safe_Activity.class));
                    finish();
                    Toast.makeText(getApplicationContext(), "Password Forget Sucessfully ", Toast.LENGTH_SHORT).show();
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                } else {
                    // A wrong answer keeps the dialog open with an error on the field, so the user
                    // can try again.
                    passwordEdit.setError("password didn't match !!!");
                }
            }
        });

        try {
            forgetDialog.show(getFragmentManager(), "");
        } catch (Exception ignored) {
        }


    }


    @Override
    public void onPinFailure(int incorrectAttempts) {
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public void onPinSuccess(int remainingTimeInMillis) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = (ImageView) findViewById(R.id.pin_code_logo_imageview);
        logo.setImageResource(R.drawable.ic_safe);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }


    @Override
    public void onBackPressed() {
        // Back is ignored until a recovery answer has been saved with OnBackPress true; the flag
        // makes Safe_Activity finish in its onResume so backing out of the lock also leaves the
        // safe.
        if (preferences.getBoolean("OnBackPress", false)) {
            Safe_Activity.closeOnResume = true;
            super.onBackPressed();
            finish();
        }
    }
}
