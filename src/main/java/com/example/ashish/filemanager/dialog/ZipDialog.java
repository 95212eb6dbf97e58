/*
 * Unpacks a zip archive through one of two forms in the unzip layout, chosen by the "dialog_name"
 * argument. The plain form asks for a folder name; the password form asks for a folder name and a
 * password. Both forms prefill the name from the "_targetLocation" file name without its extension
 * and keep their clear icons and start buttons in step with the text. A start press notifies the
 * listener, hides the keyboard and runs UnzipTask or PasswordUnzipTask. Each task hides the form
 * behind a loading indicator, extracts on a background thread into a folder beside the target, and
 * dismisses the dialog, except that a failed password extraction shows its form again with an
 * error.
 */
package com.example.ashish.filemanager.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Objects;

@SuppressLint("ValidFragment") public class ZipDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set to true in the static block, so the uz_btn_start branch of onClick never reaches its
     * AssertionError. The pass_start branch checks the manager directly instead.
     */
    private static final boolean ASSERTIONS_DISABLED;
    Context context;
    Dialog dialog;
    AVLoadingIndicatorView loadingView;
    LinearLayout unzipLayout;
    LinearLayout passwordLayout;

    Button passStartButton,passCancelButton,unzipStartButton,unzipCancelButton;
    EditText passEdit, nameEdit,unzipNameEdit;
    ImageView passClearView,nameClearView,unzipClearView;
    /**
     * Read from the "_targetLocation" argument; its file name prefills both name fields and its
     * parent folder receives the extracted files.
     */
    String targetLocation = null;
    /**
     * Read from the "_zipFile" argument and opened by both tasks.
     */
    String zipFile = null;
    String extractPath = null;
    /**
     * Only "unzip_dialog" and "password_dialog", compared case-insensitively, change which form is
     * visible. A null or other value leaves the layout's own visibility.
     */
    String dialogType = null;


    ZipDialogListener listener;

    static {
        ASSERTIONS_DISABLED = true;
    }

    public ZipDialog(ZipDialogListener listener){
        this.listener = listener;
    }
    /**
     * Used by the framework to re-create the dialog, e.g. after a rotation. The caller's listener
     * is gone then, so Cancel only dismisses.
     */
    public ZipDialog(){
        this(new ZipDialogListener() {
            public void onConfirm(View view, Dialog dialog) {
            }
            public void onCancel(View view, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Builds a title-less, transparent-window dialog on the unzip layout and wires both forms, so
     * either can be shown. getArguments() must be set beforehand, because all three values are
     * read without a check.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getContext();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.unzip);
        dialogType = getArguments().getString("dialog_name");
        targetLocation = getArguments().getString("_targetLocation");
        zipFile = getArguments().getString("_zipFile");
        loadingView = (AVLoadingIndicatorView)dialog.findViewById(R.id.loading);
        passwordLayout = (LinearLayout) dialog.findViewById(R.id.password_dialog);
        unzipLayout = (LinearLayout) dialog.findViewById(R.id.unzip_dialog);

        passStartButton =  dialog.findViewById(R.id.pass_start);
        passCancelButton = dialog.findViewById(R.id.pass_cancel);
        passClearView =  dialog.findViewById(R.id.pass_iv_pass_clear);
        nameClearView =  dialog.findViewById(R.id.pass_iv_name_clear);
        passEdit= (EditText)dialog.findViewById(R.id.pass_ed_pass);
        passEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows or hides the clear icon, then re-evaluates the shared start button. When the
            // icon is already visible and Start enabled, it returns early, since more text cannot
            // require disabling Start.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    passClearView.setVisibility(View.INVISIBLE);
                } else {
                    if (passClearView.getVisibility() != View.VISIBLE || !passStartButton.isEnabled()) {
                        passClearView.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                }
                updatePasswordButton();
            }
        });
        passClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Emptying the password fires the watcher above, which hides this icon and
                // disables Start.
                passEdit.setText("");
            }
        });
        nameEdit= (EditText)dialog.findViewById(R.id.pass_ed_name) ;
        nameEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Mirrors the password watcher for the name field. It checks the same passStartButton
            // because both fields gate that one button.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    nameClearView.setVisibility(View.INVISIBLE);
                } else {
                    if (nameClearView.getVisibility() != View.VISIBLE || !passStartButton.isEnabled()) {
                        nameClearView.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                }
                updatePasswordButton();
            }
        });




        nameClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        File file = new File(targetLocation);
        // Runs after the name watcher is attached. Unless the icon is already visible and Start
        // enabled, the watcher shows the icon and updatePasswordButton keeps Start off because the
        // password is still empty. For "backup.zip" the field reads "backup".
        nameEdit.setText(file.getName().substring(0,file.getName().lastIndexOf(".")));


        unzipClearView =  dialog.findViewById(R.id.uz_iv_clear);
        unzipClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unzipNameEdit.setText("");
            }
        });
        unzipStartButton =  dialog.findViewById(R.id.uz_btn_start);
        unzipStartButton.setOnClickListener(this);
        unzipNameEdit= (EditText)dialog.findViewById(R.id.uz_ed_name) ;
        unzipNameEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Empty text hides the icon and disables the plain form's Start. Any other text
            // enables both, skipping the calls when they already are.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    unzipClearView.setVisibility(View.INVISIBLE);
                    unzipStartButton.setEnabled(false);
                    return;
                }
                if (unzipClearView.getVisibility() == View.VISIBLE && unzipStartButton.isEnabled()) {
                    return;
                }
                unzipClearView.setVisibility(View.VISIBLE);
                unzipStartButton.setEnabled(true);
            }
        });
        // The watcher is attached above, so this prefill shows the clear icon and enables the
        // plain form's Start. A target name without a dot makes substring throw here and in the
        // name prefill.
        unzipNameEdit.setText(file.getName().substring(0,file.getName().lastIndexOf(".")));

        unzipCancelButton =(Button) dialog.findViewById(R.id.uz_btn_cancel);
        unzipCancelButton.setOnClickListener(this);




        // Exactly one form is made visible, and the loading indicator is left as the layout sets
        // it.
        if (this.dialogType != null) {
            if (this.dialogType.equalsIgnoreCase("unzip_dialog")) {
                passwordLayout.setVisibility(View.GONE);
                unzipLayout.setVisibility(View.VISIBLE);
            } else if (this.dialogType.equalsIgnoreCase("password_dialog")) {
                unzipLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
            } else if (this.dialogType.equalsIgnoreCase("progress_dialog")) {

            }
        }


        // The password buttons get their click listener only here, after the form choice; the
        // unzip buttons got theirs when they were looked up.
        passStartButton.setOnClickListener(this);
        passCancelButton.setOnClickListener(this);
        return dialog;

    }

    /**
     * Enables the password start button only while both the name and the password are filled in.
     */
    public void updatePasswordButton() {
        // Compares each text with "" through Objects.equals, so only an exactly empty field counts
        // as blank, and spaces count as filled.
        if (!Objects.equals(nameEdit.getText().toString(), "") && !Objects.equals(passEdit.getText().toString(), "")) {
            if (!passStartButton.isEnabled()) {
                passStartButton.setEnabled(true);
            }
        } else if (Objects.equals(nameEdit.getText().toString(), "") || Objects.equals(passEdit.getText().toString(), "")) {
            if (passStartButton.isEnabled()) {
                passStartButton.setEnabled(false);
            }
        } else {
            if (!passStartButton.isEnabled()) {
                passStartButton.setEnabled(true);
            }
        }
    }

    /**
     * One press matches one id, so at most one branch runs. Both start branches notify the
     * listener before hiding the keyboard and starting their task.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.pass_start) {
            listener.onConfirm(view,dialog);
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // A null manager here just skips hiding the keyboard. Any exception from a null
                // activity is swallowed so the task still starts.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception ignored) {
            }

            // Runs with an empty parameter array; the task reads the archive, name and password
            // from the dialog's fields.
            new PasswordUnzipTask().execute(new String[0]);
        }else if (view.getId() == R.id.pass_cancel) {
            listener.onCancel(view,dialog);
        }
        if (view.getId() == R.id.uz_btn_start) {
            listener.onConfirm(view,dialog);
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (ASSERTIONS_DISABLED || imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }else {
                    throw new AssertionError();
                }
            } catch (Exception ignored) {
            }

            // Runs with an empty parameter array; the task reads the archive and the name from the
            // dialog's fields.
            new UnzipTask().execute(new String[0]);
        }
        if (view.getId() == R.id.uz_btn_cancel) {
            listener.onCancel(view,dialog);

        }

    }
    public interface ZipDialogListener{
        void onConfirm(View view, Dialog dialog);
        void onCancel(View view, Dialog dialog);

    }
    @SuppressLint("StaticFieldLeak")
    public class PasswordUnzipTask extends AsyncTask {
        /**
         * Written on the background thread and read in onFinished on the UI thread. It is true
         * only when extractAll returns without throwing.
         */
        Boolean success = false;
        net.lingala.zip4j.core.ZipFile archive = null;

        protected String unzipWithPassword(String... params) {
            try {
                archive = new net.lingala.zip4j.core.ZipFile(ZipDialog.this.zipFile);
                // The password text is passed only when archive.isEncrypted() returns true.
                if  (archive.isEncrypted()) {
                    archive.setPassword(ZipDialog.this.passEdit.getText().toString());
                }
                // Builds the target folder beside the archive target: target "/sdcard/a.zip" with
                // name "a" gives "/sdcard/a". No folder is made beforehand, unlike in UnzipTask.
                String unZipTarget = ZipDialog.this.targetLocation.substring(0,ZipDialog.this.targetLocation.lastIndexOf("/")) + "/" +ZipDialog. this.nameEdit.getText();
                try {
                    archive.extractAll(unZipTarget);
                    this.success = true;
                } catch (Exception e) {
                    this.success = false;
                }
                return null;
            } catch (net.lingala.zip4j.exception.ZipException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
            this.success = false;
            return null;
        }

        protected void onFinished(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            // On success the password form is hidden and the dialog dismissed, as after a plain unzip.
            if (this.success) {
                passwordLayout.setVisibility(View.GONE);
                ZipDialog.this.dialog.dismiss();
                return;
            }
            // Shows the form again with an error on the password field so the user can retry,
            // keeping the name and password text.
            passwordLayout.setVisibility(View.VISIBLE);
            passEdit.setError("Worng password");
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return unzipWithPassword((String[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onFinished((String) obj);
        }

        @Override
        protected void onPreExecute() {
            // Hides the password form while extracting; onFinished either dismisses the dialog or
            // shows the form again.
            passwordLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        }
    }
    @SuppressLint("StaticFieldLeak")
    public class UnzipTask extends AsyncTask {

        protected String extract(String... params) {

            // Builds the folder beside the target from the plain form's name: target
            // "/sdcard/x.zip" with name "x" gives "/sdcard/x".
            String extractPath = ZipDialog.this.targetLocation.substring(0,ZipDialog.this.targetLocation.lastIndexOf("/")) + "/" + ZipDialog.this.unzipNameEdit.getText();
            // Paths under "/storage/emulated/0/" are made with java.io mkdirs; any other path goes
            // through StorageHelper.createDirectory with the fragment's context.
            if (extractPath.startsWith("/storage/emulated/0/")) {
                ensureDirectory(extractPath);
            } else {
                StorageHelper.createDirectory(getContext(), new File(extractPath));
            }
            // Passes an empty password. The task returns null whatever happens, so onFinished only
            // tidies up and dismisses.
            ir.mahdi.mzip.zip.ZipArchive.unzip(ZipDialog.this.zipFile, extractPath, "");

            return null;
        }

        /**
         * Stops and hides the indicator, then dismisses the dialog and ignores any exception from
         * dismiss. No success or error is reported.
         */
        protected void onFinished(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            loadingView.setVisibility(View.GONE);

            try {
                ZipDialog.this.dialog.dismiss();
            } catch (Exception ignored) {
            }
        }

        /**
         * CREATES DIRECTORY and CATCHES EXCEPTION
         * @param directoryPath directory path to be created
         */
        void ensureDirectory(String directoryPath) {
            // Returns early for an existing directory. Otherwise mkdirs creates any missing
            // parents, and the result is only printed to standard output.
            File f = new File(directoryPath);
            if (f.exists() && f.isDirectory()) {

                return;
            }
            try {
                boolean created = f.mkdirs();
                if (created)
                    System.out.println("Directory created");
                else
                    System.out.println("Directory is not created");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return extract((String[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onFinished((String) obj);
        }

        @Override
        protected void onPreExecute() {
            // Hides the plain form so only the indicator shows. The form is not shown again,
            // because onFinished always dismisses the dialog.
            unzipLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        }
    }

}
