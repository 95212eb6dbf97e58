/*
 * Shows a one-field dialog for entering a new name. It reuses the unrar layout, retitled "Rename"
 * with its start button relabelled "Done". The current name comes from the "DirectoryName"
 * argument, and a text watcher keeps the clear icon and Done in step with whether the field is
 * empty. Done hands the dialog and the typed text to the listener's onRename, and Cancel dismisses
 * directly.
 */
package com.example.ashish.filemanager.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androd.freefilemanager.R;

@SuppressLint("ValidFragment") public class RenameDialog extends DialogFragment implements View.OnClickListener {
    Context context;
    Dialog dialog;
    Button cancelButton,okButton;
    EditText nameEdit;
    ImageView clearButton;
    /**
     * Supplied through the constructor and held only in this field, not in the fragment arguments.
     */
    RenameDialogListener listener;
    public RenameDialog(RenameDialogListener listener){
        this.listener = listener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getContext();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.unrar);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText("Rename");
        okButton = (Button) dialog.findViewById(R.id.ur_btn_start);
        okButton.setOnClickListener(this);
        okButton.setText("Done");
        nameEdit = (EditText) dialog.findViewById(R.id.ur_ed_name);
        // The name is set before the watcher is attached. The clear icon and Done therefore keep
        // the layout's initial state until the first edit.
        nameEdit.setText(getArguments().getString("DirectoryName"));
        clearButton = (ImageView) dialog.findViewById(R.id.ur_iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Emptying the field fires the watcher below, which hides this icon and disables
                // Done.
                nameEdit.setText("");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Empty text hides the clear icon and disables Done. Any other text shows and enables
            // both, skipping the calls when they already are.
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    clearButton.setVisibility(View.INVISIBLE);
                    okButton.setEnabled(false);
                    return;
                }
                if (clearButton.getVisibility() == View.VISIBLE && okButton.isEnabled()) {
                    return;
                }
                clearButton.setVisibility(View.VISIBLE);
                okButton.setEnabled(true);
            }
        });
        cancelButton = (Button) dialog.findViewById(R.id.ur_btn_cancel);
        cancelButton.setOnClickListener(this);
        return dialog;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.ur_btn_start) {
            // Passes the text as typed, without trimming, and leaves acting on it and dismissing
            // the dialog to the listener.
            listener.onRename(view,dialog,nameEdit.getText().toString());
        }
        if (view.getId() == R.id.ur_btn_cancel) {
            // Cancel closes the dialog itself, and the listener is not told.
            this.dialog.dismiss();
        }

    }
    public interface RenameDialogListener{
        void onRename(View view, Dialog dialog,String name);
    }
}
