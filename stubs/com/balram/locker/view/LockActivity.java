// Stand-in for AppLocker's com.balram.locker.view.LockActivity (library not served): the passcode screen.
// Int extra "type": 0 set a new passcode (entered twice), 1 enter the passcode and remove it, 2 enter the old
// passcode then the new one twice, 3 (started by AppLock) unlock the app. String extra "message": text shown
// while the current passcode is asked. Finishes with RESULT_OK once the job is done.
package com.balram.locker.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.balram.locker.R;

public class LockActivity extends AppCompatActivity implements View.OnClickListener {
    static final String TYPE = "type", MESSAGE = "message";
    static final int ENABLE_PASSLOCK = 0, DISABLE_PASSLOCK = 1, CHANGE_PASSWORD = 2, UNLOCK_PASSWORD = 3;
    private static final int LENGTH = 4, STEP_CHECK = 0, STEP_NEW = 1, STEP_CONFIRM = 2;

    private AppLock appLock;
    private int type, step, failures;
    private String newPasscode;
    private final StringBuilder entered = new StringBuilder();
    private TextView messageView, dotsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locker_activity_lock);
        appLock = AppLocker.getInstance().getAppLock();
        type = getIntent().getIntExtra(TYPE, UNLOCK_PASSWORD);
        messageView = (TextView) findViewById(R.id.locker_message);
        dotsView = (TextView) findViewById(R.id.locker_dots);
        bindKeys((ViewGroup) findViewById(R.id.locker_keypad));
        setStep(type == ENABLE_PASSLOCK ? STEP_NEW : STEP_CHECK);
    }

    private void bindKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindKeys((ViewGroup) child);
            }
        }
    }

    private void setStep(int newStep) {
        step = newStep;
        if (step == STEP_CHECK) {
            String message = getIntent().getStringExtra(MESSAGE);
            messageView.setText(message != null ? message : getString(R.string.locker_enter_passcode));
        } else {
            messageView.setText(step == STEP_NEW ? R.string.locker_new_passcode : R.string.locker_confirm_passcode);
        }
    }

    @Override
    public void onClick(View key) {
        if ("del".equals(key.getTag())) {
            if (entered.length() > 0) {
                entered.setLength(entered.length() - 1);
            }
        } else if (entered.length() < LENGTH) {
            entered.append(((Button) key).getText());
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            dots.append(i < entered.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
        if (entered.length() == LENGTH) {
            String passcode = entered.toString();
            entered.setLength(0);
            dotsView.setText("");
            onPasscode(passcode);
        }
    }

    private void onPasscode(String passcode) {
        if (step == STEP_CHECK) {
            if (!appLock.checkPasscode(passcode)) {
                failures++;
                messageView.setText(getString(R.string.locker_wrong_passcode, failures));
            } else if (type == CHANGE_PASSWORD) {
                setStep(STEP_NEW);
            } else {
                if (type == DISABLE_PASSLOCK) {
                    appLock.setPasscode(null);
                }
                done();
            }
        } else if (step == STEP_NEW) {
            newPasscode = passcode;
            setStep(STEP_CONFIRM);
        } else if (passcode.equals(newPasscode)) {
            appLock.setPasscode(passcode);
            done();
        } else {
            setStep(STEP_NEW);
            messageView.setText(R.string.locker_passcodes_differ);
        }
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (type == UNLOCK_PASSWORD) {
            // the app stays locked: leave it instead of showing what is underneath
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
