/*
 * Shows a full-screen confirmation with the delete_dialog layout, keeping the layout's own texts
 * and icon and tinting the icon and buttons on API 21 and later. Alongside the dialog, the
 * listener gets the subtitle TextView and the loading indicator, so the caller can show progress
 * in the same dialog while it works. This class never dismisses the dialog itself.
 */
package com.example.ashish.filemanager.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

@SuppressLint("ValidFragment")
public class DeleteProgressDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener
{
    public interface DeleteProgressListener
    {
        void onDelete(View view, Dialog dialog, TextView textView, AVLoadingIndicatorView loadingIndicatorView);

        void onCancel(View view, Dialog dialog, TextView textView, AVLoadingIndicatorView loadingIndicatorView);
    }

    DeleteProgressListener listener;
    Dialog dialog;
    Context context;
    TextView subTextView;
    AVLoadingIndicatorView progressView;

    public DeleteProgressDialog(DeleteProgressListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        context = getContext();
        // Built on the activity rather than getContext(), unlike the other dialogs here.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.delete_dialog);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        // Looked up once and kept, because every listener call passes these same two views.
        progressView = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
        subTextView = (TextView) dialog.findViewById(R.id.delete_dialog_sub_tv);

        ImageView delete_dialog_img = (ImageView) dialog.findViewById(R.id.delete_dialog_img);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Same mask as the other dialogs: the primary color's RGB with alpha forced to 0x60.
            delete_dialog_img.setImageTintList(ColorStateList.valueOf(MainActivity.primaryColor & 0x00ffffff | 0x60000000));
        }
        ImageView noButton = (ImageView) dialog.findViewById(R.id.delete_dialog_no_btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            noButton.setImageTintList(ColorStateList.valueOf(MainActivity.primaryColor));
        }
        noButton.setOnClickListener(this);
        ImageView yesButton = (ImageView) dialog.findViewById(R.id.delete_dialog_delete_btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            yesButton.setImageTintList(ColorStateList.valueOf(MainActivity.primaryColor));
        }
        yesButton.setOnClickListener(this);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.delete_dialog_delete_btn)
        {
            // Any exception thrown by onDelete is caught and dropped here, so it does not reach
            // the click dispatch.
            try
            {
                listener.onDelete(v, dialog, subTextView, progressView);
            }
            catch (Exception e)
            {

            }
        }
        if (v.getId() == R.id.delete_dialog_no_btn)
        {
            // onCancel is not wrapped, so exceptions from it do propagate.
            listener.onCancel(v, dialog, subTextView, progressView);

        }
    }

}
