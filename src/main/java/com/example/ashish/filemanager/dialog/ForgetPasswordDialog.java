/*
 * Shows the user's stored security question in a full-screen dialog and collects the answer. The
 * question is picked by the "SecurityIndex" int in the default shared preferences, used as an
 * index into a fixed list of four. Done is enabled once the answer is longer than two characters,
 * and it hands the EditText to the listener, which does any checking; Cancel dismisses the dialog
 * directly.
 */
package com.example.ashish.filemanager.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androd.freefilemanager.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ForgetPasswordDialog extends DialogFragment implements View.OnClickListener {
    public interface ForgetPasswordListener {
        void onDone(View view, Dialog dialog, EditText editText);
    }

    Button cancelButton;
    Button doneButton;
    Dialog dialog;
    EditText keyEdit;
    ForgetPasswordListener listener;
    SharedPreferences preferences;
    TextView questionView;

    public ForgetPasswordDialog(ForgetPasswordListener forgetPasswordListener) {
        this.listener = forgetPasswordListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.done) {
            // The listener gets the EditText itself rather than its text, and decides whether to
            // dismiss.
            this.listener.onDone(view, this.dialog, this.keyEdit);
        }
        if (view.getId() == R.id.cancel) {
            this.dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        this.dialog = new Dialog(getActivity());
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.forgetpassword_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.dialog.getWindow().getAttributes());
        // The dialog fills the window like the other dialogs here.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.getWindow().setAttributes(layoutParams);
        // List order must match the stored index, 0 to 3; an index outside that range makes get()
        // throw IndexOutOfBoundsException.
        List questionList = new ArrayList();
        questionList.add("Whats your father name ?");
        questionList.add("Whats your mother name ?");
        questionList.add("Whats your favorite movie ?");
        questionList.add("Whats your dream job ?");
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.questionView = (TextView) this.dialog.findViewById(R.id.tv);
        // A missing "SecurityIndex" defaults to 0, the first question; a stored 2 shows "Whats
        // your favorite movie ?".
        this.questionView.setText((CharSequence) questionList.get(this.preferences.getInt("SecurityIndex", 0)));
        // Done's starting enabled state comes from the layout; the watcher changes it only after
        // the first edit.
        this.doneButton = (Button) this.dialog.findViewById(R.id.done);
        this.doneButton.setOnClickListener(this);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
        this.keyEdit = (EditText) this.dialog.findViewById(R.id.get_security_key);
        this.keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                boolean enabled;
                // "ab" leaves Done disabled, while "abc" enables it.
                if (charSequence.toString().length() > 2) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                ForgetPasswordDialog.this.doneButton.setEnabled(enabled);
            }
        });
        // Unlike the support-library dialogs here, show() is not called inside this method.
        return this.dialog;
    }
}
