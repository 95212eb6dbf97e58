/*
 * Shows APK files in a RecyclerView grid, using each archive's app icon as its thumbnail and
 * laying a mark over selected rows. The RecyclerView calls onCreateViewHolder, which inflates
 * item_grid_apk and also stores a PackageManager. It then calls onBindViewHolder, which reads that
 * PackageManager, so binding depends on at least one holder having been created first. Selection
 * is a list of adapter positions that toggleSelection, clearSelection and the drag-select
 * library's setSelected edit; each edit redraws the touched rows and reports the new count to the
 * listener. Taps and long presses on a row go straight to the listener with that row's position.
 */
package com.example.ashish.filemanager.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ApkAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    public interface ApkSelectionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onSelectionChanged(int count);
    }

    /**
     * Receives taps and selection counts; it may be null, and every callback site checks for that
     * before calling it.
     */
    private final ApkSelectionListener listener;
    /**
     * Holds adapter positions as boxed Integers, not FileItems, so removal has to pass an Integer
     * for List.remove(Object) to match by value rather than by index.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<FileItem> items;
    private Context context;
    private PackageManager packageManager;

    public ApkAdapter( Context context,ApkSelectionListener listener, ArrayList<FileItem> items) {
        this.listener = listener;
        this.items = items;
        this.context = context;
    }

    public ApkViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_apk, parent, false);
        // Saved for bind, which parses archives with it; it is reassigned on every holder
        // creation.
        packageManager = parent.getContext().getPackageManager();
        return new ApkViewHolder(view, listener);
    }

    public void bind(ApkViewHolder holder, int position) {
        Context itemContext = holder.itemView.getContext();
        FileItem fileItem = items.get(position);

        try {
            // getPackageArchiveInfo parses the APK on disk and returns null for a file it cannot
            // read, so the next line throws and control drops into the fallback icon.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(fileItem.getPath(),PackageManager.GET_META_DATA);
            String packageName = packageInfo.packageName;
            // Looks the package up among installed apps, so an archive whose package is not
            // installed throws NameNotFoundException and also ends in the fallback.
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            holder.thumbImage.setImageDrawable(icon);
        }catch (Exception e){
            // Falls back to a generic icon when the archive's package can't be resolved
            try {
                com.bumptech.glide.Glide.with(itemContext).load(R.drawable.ic_installnow).into(holder.thumbImage);
            }catch (Exception e2){}
        }
        try {
            holder.titleView.setText(fileItem.getName());
        }catch (Exception e){}

        // Both branches set the overlay because holders are recycled: a holder last bound to a
        // selected row would otherwise keep its half-opaque tint and ic_select3 foreground.
        boolean selected = selectedPositions.contains(position);
        if (selected) {
            holder.alphaView.setAlpha(0.5f);
            holder.frameLayout.setForeground(android.support.v4.content.ContextCompat.getDrawable(itemContext, R.drawable.ic_select3));

        } else {
            holder.alphaView.setAlpha(0f);
            holder.frameLayout.setForeground(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Every row may be swept up by a drag selection.
        return true;
    }

    @Override
    public void setSelected(int position, boolean selected) {
        // Adds only when absent, so repeated setSelected(p, true) during a drag keeps a single
        // entry and the count stays right; with [3, 7], setSelected(7, false) removes the value 7,
        // whereas remove as an int would index past the end.
        if (!selected) {
            selectedPositions.remove(Integer.valueOf(position));
        } else if (!selectedPositions.contains(position)) {
            selectedPositions.add(Integer.valueOf(position));
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged(selectedPositions.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ApkViewHolder) holder, position);
    }

    /**
     * Caches the row's views and forwards taps; the title colour is read from
     * MainActivity.highlightColor only here, so a later change reaches new holders only.
     */
    static class ApkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private final ApkSelectionListener listener;
        private ImageView thumbImage;
        private View alphaView;
        FrameLayout frameLayout;

        ApkViewHolder(View view, ApkSelectionListener listener) {
            super(view);
            this.listener = listener;
            thumbImage = view.findViewById(R.id.thumb_image);
            frameLayout = view.findViewById(R.id.frameLayout);
            alphaView = view.findViewById(R.id.view_alpha);
            titleView = view.findViewById(R.id.thumb_textview);
            titleView.setTextColor(MainActivity.highlightColor);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and that value is passed on unchanged.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) listener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so the ordinary click does not fire as well.
            return true;
        }
    }

    /**
     * Returns the live list itself, so edits made by a caller change the selection without a
     * redraw or a listener call.
     */
    public List<Integer> getSelectedItems() { return selectedPositions; }
    public void toggleSelection(int position) {
        // The (Integer) cast makes remove match the value: with [0, 5], toggling 5 drops the 5
        // instead of reading index 5.
        if (selectedPositions.contains(position)) selectedPositions.remove((Integer) position);
        else selectedPositions.add(position);
        notifyItemChanged(position);
        if (listener != null) listener.onSelectionChanged(selectedPositions.size());
    }

    public void clearSelection() {
        // Stopping on an empty selection avoids a full redraw and a redundant
        // onSelectionChanged(0).
        if (selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        // Redraws every row, since any of them may have been selected.
        notifyDataSetChanged();

        if (listener != null) listener.onSelectionChanged(0);
    }
}
