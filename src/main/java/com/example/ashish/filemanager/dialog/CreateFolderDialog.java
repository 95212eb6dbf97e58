/*
 * Asks for a new folder name using the unrar layout, with its title and start-button text
 * replaced. A text watcher keeps the Done button and the clear icon in step with whether the field
 * is empty. Clicks go to a listener passed into the constructor, which receives the dialog and the
 * typed text; this class never dismisses the dialog itself. A name ending in a space gets an error
 * on the field and does not reach the listener.
 */
package com.example.ashish.filemanager.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androd.freefilemanager.R;

/**
 * Silences the lint check against fragments with a non-default constructor; the listener arrives
 * only through that constructor.
 */
@SuppressLint("ValidFragment")
public class CreateFolderDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener
{
    /**
     * Both callbacks receive the clicked view, the dialog and the field's current text.
     */
    public interface CreateFolderListener
    {
        void onConfirm(View view, Dialog dialog, String newName);

        void onCancel(View view, Dialog dialog, String newName);
    }

    CreateFolderListener listener;
    Dialog dialog;
    TextView titleView;
    EditText nameEdit;
    ImageView clearButton;
    Button okButton;
    Button cancelButton;
    String folderName = null;
    Context context;

    public CreateFolderDialog(CreateFolderListener listener)
    {

        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        context = getContext();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.unrar);

        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        titleView.setText("Create Folder");

        clearButton = (ImageView) dialog.findViewById(R.id.ur_iv_clear);
        // Clearing the text fires the watcher, which then hides this icon and disables Done.
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nameEdit.setText("");
            }
        });
        okButton = (Button) dialog.findViewById(R.id.ur_btn_start);
        okButton.setOnClickListener(this);
        okButton.setText("Done");
        // Starts disabled because the field starts empty; the watcher enables it once text
        // appears.
        okButton.setEnabled(false);
        nameEdit = (EditText) dialog.findViewById(R.id.ur_ed_name);
        nameEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Empty text hides the clear icon and disables Done; if both are already on,
                // nothing changes; otherwise both are turned on. Typing "a" into an empty field
                // enables them, and typing "b" next takes the early return.
                if (s.toString().isEmpty())
                {
                    clearButton.setVisibility(View.INVISIBLE);
                    okButton.setEnabled(false);
                }
                else if (clearButton.getVisibility() == View.VISIBLE && okButton.isEnabled() == true)
                {
                    return;
                }
                else
                {
                    clearButton.setVisibility(View.VISIBLE);
                    okButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        cancelButton = (Button) dialog.findViewById(R.id.ur_btn_cancel);
        cancelButton.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ur_btn_start)
        {
            // Only a trailing space is rejected: "New " gets the error, while " New" and "New
            // Folder" pass through.
            if (nameEdit.getText().toString().endsWith(" "))
            {
                nameEdit.setError("remove space ");
            }
            else
            {
                listener.onConfirm(v, dialog, nameEdit
                        .getText().toString());
            }

        }
        // The button ids differ, so at most one of these two branches runs per click.
        if (v.getId() == R.id.ur_btn_cancel)
        {
            listener.onCancel(v, dialog, nameEdit.getText().toString());
        }
    }
}
