/*
 * Shows a dialog that asks for a folder name and extracts a RAR archive into a folder of that name
 * beside the target location. The caller passes the archive path and target as the "_zipFile" and
 * "_targetLocation" fragment arguments, and passes a listener through the constructor that is told
 * of Start and Cancel presses. onCreateDialog builds the views and prefills the name from the
 * target's file name without its extension. Start hides the keyboard and runs ExtractTask, which
 * swaps the form for a loading indicator, extracts on a background thread, then reports any error
 * and dismisses the dialog.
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
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

@SuppressLint("ValidFragment") public class RarDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set to true in the static block, so the condition in onClick is always true and its
     * AssertionError branch is never reached.
     */
    private static final boolean ASSERTIONS_DISABLED;
    Context context;
    Dialog dialog;
    AVLoadingIndicatorView loadingView;
    LinearLayout unzipLayout;
    Button startButton,cancelButton;
    EditText nameEdit;
    ImageView clearView;
    /**
     * Read from the "_targetLocation" argument; its file name prefills the name field and its
     * parent folder receives the extraction folder.
     */
    String targetLocation = null;

    /**
     * Supplied by the caller; onConfirm runs before extraction starts and onCancel on Cancel, each
     * given the pressed view and this dialog.
     */
    public interface RarDialogListener{
        void onConfirm(View view, Dialog dialog);
        void onCancel(View view, Dialog dialog);

    }
    /**
     * Read from the "_zipFile" argument and handed unchanged to the RAR extractor.
     */
    String zipFile = null;
    String extractPath = null;


    RarDialogListener listener;

    static {
        ASSERTIONS_DISABLED = true;
    }

    public RarDialog(RarDialogListener listener){
        this.listener = listener;
    }
    /**
     * Builds a title-less dialog with a transparent window on the unrar layout, then wires the
     * views. getArguments() is dereferenced here, so the arguments must be set before the dialog
     * is created.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.context = getContext();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.unrar);
        this.targetLocation = getArguments().getString("_targetLocation");
        this.zipFile = getArguments().getString("_zipFile");
        loadingView = (AVLoadingIndicatorView)dialog.findViewById(R.id.loading);
        this.unzipLayout = (LinearLayout) dialog.findViewById(R.id.unrar_dialog);
        File file = new File(targetLocation);
        clearView = (ImageView) dialog.findViewById(R.id.ur_iv_clear);
        // Emptying the field fires the text watcher, which then hides this icon and disables
        // Start.
        clearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RarDialog.this.nameEdit.setText("");
            }
        });
        startButton = (Button) dialog.findViewById(R.id.ur_btn_start);
        startButton.setOnClickListener(this);
        nameEdit = (EditText) dialog.findViewById(R.id.ur_ed_name);
        nameEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Keeps the clear icon and Start in step with the text: empty text hides the icon and
            // disables Start, and any other text shows and enables both, returning early when they
            // already are.
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    RarDialog.this.clearView.setVisibility(View.INVISIBLE);
                    RarDialog.this.startButton.setEnabled(false);
                    return;
                }
                if (RarDialog.this.clearView.getVisibility() == View.VISIBLE && RarDialog.this.startButton.isEnabled()) {
                    return;
                }
                RarDialog.this.clearView.setVisibility(View.VISIBLE);
                RarDialog.this.startButton.setEnabled(true);
            }
        });
        // The watcher is attached first, so this prefill shows the clear icon and enables Start.
        // For "photos.rar" the field reads "photos"; for a name with no dot, lastIndexOf returns
        // -1 and substring throws.
        nameEdit.setText(file.getName().substring(0, file.getName().lastIndexOf(".")));
        cancelButton = (Button) dialog.findViewById(R.id.ur_btn_cancel);
        cancelButton.setOnClickListener(this);
        return dialog;

    }

    /**
     * Start notifies the listener, hides the keyboard and launches extraction. Cancel only
     * notifies the listener, and this method does not dismiss the dialog.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ur_btn_start) {
            listener.onConfirm(view,dialog);
            // Any exception while hiding the keyboard, such as from a null activity or manager, is
            // swallowed so extraction still starts.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (ASSERTIONS_DISABLED || imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }else {
                    throw new AssertionError();
                }
            } catch (Exception ignored) {
            }

            // Runs with an empty parameter array; extract reads everything it needs from the
            // dialog's fields.
            new ExtractTask().execute(new String[0]);
        }
        if (view.getId() == R.id.ur_btn_cancel) {
            listener.onCancel(view,dialog);

        }

    }

    @SuppressLint("StaticFieldLeak")
    public class ExtractTask extends AsyncTask {

        protected String extract(String... params) {
            // Builds a folder beside the target: target "/sdcard/Download/a.rar" with name "a"
            // gives "/sdcard/Download/a". The name field is read on the background thread.
            String extractPath = RarDialog.this.targetLocation.substring(0,RarDialog.this.targetLocation.lastIndexOf("/")) + "/" + RarDialog.this.nameEdit.getText();
            // The boolean from mkdirs is ignored, so an existing folder is simply reused.
            new File(extractPath).mkdirs();
            try {
                ir.mahdi.mzip.rar.RarArchive.extractArchive(RarDialog.this.zipFile, extractPath);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return "Extraction failed";
            }
        }

        /**
         * Runs on the UI thread. It stops and hides the indicator, toasts any error, then
         * dismisses the dialog and ignores any exception from dismiss.
         */
        protected void onFinished(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            // A failed extraction returns its message, shown before the dialog closes.
            if (result != null) Toast.makeText(RarDialog.this.context, result, Toast.LENGTH_SHORT).show();

            try {
                RarDialog.this.dialog.dismiss();
            } catch (Exception ignored) {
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
            // Hides the form so only the indicator shows. The form is not shown again, because
            // onFinished always dismisses the dialog.
            RarDialog.this.unzipLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        }
    }

}
