/*
 * Shows a list of strings as a dialog pinned to the bottom of the screen, with an optional title
 * and a cancel button, sliding in and out through SheetAnimator. newInstance packs title, cancel
 * text and items into the arguments, onCreateView unpacks them through loadArguments and inflates
 * the layout, and onViewCreated binds them to the views. Tapping an item reports its position to
 * the listener and then dismisses; the cancel button and touches on the window's decor view only
 * dismiss. Every dismissal goes through the guarded dismiss, which runs the exit animation before
 * the dialog really closes.
 */
package com.example.ashish.filemanager.details;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.dialog.animation.util.SheetAnimator;

public class BottomListSheet extends DialogFragment {

    private String title;
    private String[] items;
    private String cancelText;
    private ItemSelectListener listener;
    private View rootView;
    /**
     * True from the start of the exit animation until its end callback.
     */
    private boolean dismissing = false;

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public static BottomListSheet newInstance(String title, String cancelText, String[] items) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("cancel", cancelText);
        bundle.putStringArray("items", items);
        BottomListSheet bottomListSheet = new BottomListSheet();
        bottomListSheet.setArguments(bundle);
        return bottomListSheet;
    }

    /**
     * Passes no cancel text, so loadArguments falls back to "cancel".
     */
    public static BottomListSheet newInstance(String title, String[] items) {
        return newInstance(title, (String) null, items);
    }

    /**
     * Must run before onViewCreated, which reads these fields; a null or empty cancel text becomes
     * "cancel".
     */
    private void loadArguments() {

        title = getArguments().getString("title");
        items = getArguments().getStringArray("items");
        cancelText = getArguments().getString("cancel");
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = "cancel";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called here, before the dialog gets its content view, as a window feature request
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadArguments();
        rootView = inflater.inflate(R.layout.bottom_lib_layout, container, false);
        SheetAnimator.animateIn(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // A null or empty title hides the whole title layout rather than leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            view.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        ListView listView = (ListView) view.findViewById(R.id.bottom_lib_listView);
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.bottom_lib_item, R.id.item, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional and held only in a field, not in the arguments;
                // position indexes the items array.
                if (listener != null)
                    listener.onItemSelected(position);
                dismiss();
            }
        });
        final Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
       }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        if (!dismissing) {
            // Taps, cancels and outside touches can all reach here during the exit animation. Only
            // the first call starts it, and super.dismiss() runs once, after it ends.
            dismissing = true;
            SheetAnimator.animateOut(rootView, new SheetAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    dismissing = false;
                    BottomListSheet.super.dismiss();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity and full width pin the sheet to the screen edge; the transparent
        // background leaves only the inflated layout visible.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event reaching the decor view calls dismiss and is consumed; the
                // dismissing flag makes the repeated events of one gesture harmless.
                dismiss();
                return true;
            }
        });
    }

}
