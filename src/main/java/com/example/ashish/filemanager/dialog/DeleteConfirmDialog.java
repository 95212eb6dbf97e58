/*
 * Shows a full-screen confirmation using the delete_dialog layout, relabelled with a "Cancel" and
 * a "Crop" label and a crop icon. The yes and no image buttons are tinted with
 * MainActivity.primaryColor on API 21 and later. Their clicks are forwarded to the listener given
 * to the constructor, which receives the dialog; this class never dismisses it.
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

@SuppressLint("ValidFragment")
public class DeleteConfirmDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener
{
    public interface DeleteConfirmListener
    {
        void onDelete(View view, Dialog dialog);

        void onCancel(View view, Dialog dialog);
    }

    DeleteConfirmListener listener;
    Dialog dialog;
    Context context;

    public DeleteConfirmDialog(DeleteConfirmListener listener)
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
        dialog.setContentView(R.layout.delete_dialog);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Filling the window with a transparent background leaves the layout to draw the visible
        // box.
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);

        final TextView cancle_tv = (TextView) dialog.findViewById(R.id.cancle_tv);
        final TextView delete_tv = (TextView) dialog.findViewById(R.id.delete_tv);
        cancle_tv.setText("Cancel");

        delete_tv.setText("Crop");
        ImageView delete_dialog_img = (ImageView) dialog.findViewById(R.id.delete_dialog_img);
        // 30 pixels of padding on each side shrink the crop icon inside its view.
        delete_dialog_img.setPadding(30,30,30,30);


        delete_dialog_img.setImageResource(R.drawable.ic_crop_images_tool);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Keeps the primary color's RGB and sets alpha to 0x60 (96 of 255); for example
            // 0xFF3F51B5 & 0x00FFFFFF is 0x003F51B5, and | 0x60000000 gives 0x603F51B5.
            delete_dialog_img.setImageTintList(ColorStateList.valueOf(MainActivity.primaryColor&0x00ffffff|0x60000000));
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
        // The yes button, labelled "Crop" above, still reports through onDelete.
        if (v.getId() == R.id.delete_dialog_delete_btn)
        {
            listener.onDelete(v, dialog);
        }
        if (v.getId() == R.id.delete_dialog_no_btn)
        {
            listener.onCancel(v, dialog);
        }
    }
}
