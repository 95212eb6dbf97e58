/*
 * Shows a full-window media-scan dialog and hands its status text view and loading indicator to
 * the caller, which drives the progress display. On Lollipop and later, the image, the texts and
 * the indicator are tinted from MainActivity.primaryColor, with reduced alpha on the image and the
 * subtext. onCreateDialog calls the listener's onProgressViewsReady once the views exist, so the
 * caller can update them only after the dialog is created. The click handler does nothing.
 */
package com.example.ashish.filemanager.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

@SuppressLint("ValidFragment") public class ScanProgressDialog extends DialogFragment implements View.OnClickListener {
    Context context;
    Dialog dialog;
    TextView statusView;
    AVLoadingIndicatorView indicator;
    /**
     * Supplied through the constructor; it must be non-null, since onCreateDialog calls it without
     * a check.
     */
    ProgressListener listener;

    public ScanProgressDialog(ProgressListener listener){
        this.listener = listener;
    }
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getContext();
        dialog = new Dialog(getActivity());
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.mediascan_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // With the transparent background, the layout fills the whole window.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        @SuppressLint("CutPasteId") ImageView scanImage = (ImageView) dialog.findViewById(R.id.scan_dialog_img);
        TextView scanText = (TextView) dialog.findViewById(R.id.tv_scanfile_text);
        TextView scanSubText = (TextView) dialog.findViewById(R.id.scan_dialog_sub_tv);
        indicator = (AVLoadingIndicatorView)dialog.findViewById(R.id.avi);

        // setImageTintList needs API 21, so older devices keep the layout's own colors for all
        // four views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps the RGB of primaryColor and replaces its alpha with 0x60, about 38% opacity.
            // For example, 0xFF2196F3 becomes 0x602196F3.
            scanImage.setImageTintList(ColorStateList.valueOf((MainActivity.primaryColor & 0xffffff )| 0x60000000));
            scanText.setTextColor(MainActivity.primaryColor);
            // Uses the same mask with alpha 0x9c, about 61% opacity, so the subtext is more opaque
            // than the image tint but less so than the main text.
            scanSubText.setTextColor(ColorStateList.valueOf((MainActivity.primaryColor & 0xffffff )| 0x9c000000));
            indicator.setIndicatorColor(MainActivity.primaryColor);
        }
        // Same id as scanSubText, so the status view is the recolored subtext view.
        statusView = (TextView)dialog.findViewById(R.id.scan_dialog_sub_tv);
        // Called synchronously while the dialog is being created, before it is shown. The listener
        // gets the dialog so it can dismiss it when the scan ends.
        listener.onProgressViewsReady(dialog,statusView,indicator);

        return dialog;
    }

    public void onClick(View view) {
    }
    public interface ProgressListener {
        void onProgressViewsReady(Dialog dialog,TextView statusView, AVLoadingIndicatorView indicator);

    }
}
