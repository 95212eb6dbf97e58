/*
 * Shows archive files in a RecyclerView grid, with an icon chosen by file extension and an overlay
 * on selected rows. onCreateViewHolder inflates item_grid_document and wires a holder to the
 * listener. onBindViewHolder then sets the icon, the name and the selection look for one position.
 * Selected rows are held as adapter positions in one list that toggleSelection, clearSelection and
 * the drag-select library's setSelected all edit. Each edit redraws the affected rows and passes
 * the new count to the listener.
 */
package com.example.ashish.filemanager.adapter;

import android.content.Context;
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

public class ArchiveAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    public interface ArchiveSelectionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onSelectionChanged(int count);
    }

    private final ArchiveSelectionListener listener;
    private final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Kept by reference, so getItemCount and bind read whatever the caller's list holds at the
     * time of each call.
     */
    private ArrayList<FileItem> items;

    public ArchiveAdapter( ArchiveSelectionListener listener, ArrayList<FileItem> items) {
        this.listener = listener;
        this.items = items;
    }

    public ArchiveViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_document, parent, false);
        return new ArchiveViewHolder(view, listener);
    }

    public void bind(ArchiveViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FileItem fileItem = items.get(position);

        try {
            // Only lower-case .zip and .rar match; any other extension leaves thumbImage as it
            // was. A null extension makes the String switch throw, and the empty catch absorbs it.
            switch (fileItem.getExtension()) {
                case ".zip":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_zip).into(holder.thumbImage);
                    break;
                case ".rar":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_rar).into(holder.thumbImage);
                    break;

            }
        }catch (Exception e){}
        holder.titleView.setText(fileItem.getName());

        // A recycled holder carries the look of its previous row, so the unselected branch must
        // clear the tint and the foreground explicitly.
        boolean selected = selectedPositions.contains(position);
        if (selected) {
            holder.alphaView.setAlpha(0.5f);
            holder.frameLayout.setForeground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_select3));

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
        // Lets the drag-select library include any row in a sweep.
        return true;
    }

    @Override
    public void setSelected(int position, boolean selected) {
        // Guards against duplicates so the count matches the rows shown; deselecting removes by
        // value through Integer.valueOf, not by index.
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
        bind((ArchiveViewHolder) holder, position);
    }

    /**
     * Holds the row's views and sends taps to the listener; the title colour comes from
     * MainActivity.highlightColor at creation time only.
     */
    static class ArchiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private final ArchiveSelectionListener listener;
        private ImageView thumbImage;
        private View alphaView;
        FrameLayout frameLayout;

        ArchiveViewHolder(View view, ArchiveSelectionListener listener) {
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
            // The position may be RecyclerView.NO_POSITION (-1) during a pending removal; it is
            // forwarded as is.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) listener.onItemLongClick(getAdapterPosition());
            // Consuming the long press keeps onClick from also running for the same touch.
            return true;
        }
    }

    /**
     * The list returned is the adapter's own, not a copy.
     */
    public List<Integer> getSelectedItems() { return selectedPositions; }
    public void toggleSelection(int position) {
        // Boxing with (Integer) makes remove work by value: with [2, 4], toggling 2 removes the 2,
        // not the element at index 2.
        if (selectedPositions.contains(position)) selectedPositions.remove((Integer) position);
        else selectedPositions.add(position);
        notifyItemChanged(position);
        if (listener != null) listener.onSelectionChanged(selectedPositions.size());
    }

    public void clearSelection() {
        // No work and no callback when nothing is selected.
        if (selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        // A full refresh, because the cleared positions can be anywhere in the grid.
        notifyDataSetChanged();

        if (listener != null) listener.onSelectionChanged(0);
    }
}
