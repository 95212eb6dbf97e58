// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.managers.AppLockActivity (library not served): the
// PIN screen the app extends. Int extra "type": 0 create a PIN (entered, then confirmed), 2 change it (current
// PIN first), 4 unlock (the default). Checks the PIN against the stored salted hash, counts attempts, reports
// them to onPinFailure/onPinSuccess and finishes with RESULT_OK on success. The "forgot" link (change and
// unlock only) calls showForgotDialog().
package com.github.omadahealth.lollipin.lib.managers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.omadahealth.lollipin.lib.R;

public abstract class AppLockActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int ENABLE_PINLOCK = 0, CHANGE_PIN = 2, CONFIRM_PIN = 3, UNLOCK_PIN = 4;

    private AppLock appLock;
    private int type, attempts;
    private String firstPin;
    private final StringBuilder pin = new StringBuilder();
    private TextView stepView, roundView, forgotView;

    public abstract void showForgotDialog();

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);

    public int getPinLength() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        LockManager lockManager = LockManager.getInstance();
        if (lockManager.getAppLock() == null) {
            lockManager.enableAppLock(this, getClass());
        }
        appLock = lockManager.getAppLock();
        stepView = (TextView) findViewById(R.id.pin_code_step_textview);
        roundView = (TextView) findViewById(R.id.pin_code_round_view);
        forgotView = (TextView) findViewById(R.id.pin_code_forgot_textview);
        forgotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotDialog();
            }
        });
        bindKeys((ViewGroup) findViewById(R.id.pin_code_keypad));
        setType(getIntent().getIntExtra("type", UNLOCK_PIN));
        showRound();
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

    private void setType(int newType) {
        type = newType;
        forgotView.setVisibility(type == CHANGE_PIN || type == UNLOCK_PIN ? View.VISIBLE : View.GONE);
        stepView.setText(type == ENABLE_PINLOCK ? R.string.pin_code_step_create
                : type == CONFIRM_PIN ? R.string.pin_code_step_enable_confirm
                : type == CHANGE_PIN ? R.string.pin_code_step_change : R.string.pin_code_step_unlock);
    }

    private void showRound() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < getPinLength(); i++) {
            dots.append(i < pin.length() ? '\u25CF' : '\u25CB');
        }
        roundView.setText(dots);
    }

    @Override
    public void onClick(View key) {
        if ("del".equals(key.getTag())) {
            if (pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            }
        } else if (pin.length() < getPinLength()) {
            pin.append(((Button) key).getText());
        }
        if (pin.length() == getPinLength()) {
            String entered = pin.toString();
            pin.setLength(0);
            onPinEntered(entered);
        }
        showRound();
    }

    private void onPinEntered(String entered) {
        if (type == ENABLE_PINLOCK) {
            firstPin = entered;
            setType(CONFIRM_PIN);
            return;
        }
        attempts++;
        if (type == CONFIRM_PIN) {
            if (entered.equals(firstPin)) {
                appLock.setPasscode(entered);
                onPinSuccess(attempts);
                setResult(RESULT_OK);
                finish();
            } else {
                setType(ENABLE_PINLOCK);
                stepView.setText(R.string.pin_code_step_differ);
                onPinFailure(attempts);
            }
        } else if (!appLock.checkPasscode(entered)) {
            stepView.setText(getString(R.string.pin_code_step_wrong, attempts));
            onPinFailure(attempts);
        } else if (type == CHANGE_PIN) {
            setType(ENABLE_PINLOCK);
        } else {
            onPinSuccess(attempts);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // unlocking cannot be skipped; creating or changing the PIN can be cancelled
        if (type != UNLOCK_PIN) {
            super.onBackPressed();
        }
    }
}
