/*
 * Shows images in a RecyclerView grid, loading each from its MediaStore content URI with Glide and
 * laying a mark over selected rows. onCreateViewHolder inflates item_grid_image. onBindViewHolder
 * builds the URI from the item's id and applies the selection look. Selection is a list of adapter
 * positions edited by toggleSelection, the drag-select library's setSelected, clearSelection and
 * reload. Every change except reload tells the listener the new count. Taps and long presses go
 * straight to the listener.
 */
package com.example.ashish.filemanager.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    public interface ImageSelectionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onSelectionChanged(int count);
    }

    private final ImageSelectionListener listener;
    /**
     * Adapter positions as boxed Integers, so removal must use an Integer to match by value.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<FileItem> items;

    public ImageAdapter( ImageSelectionListener listener, ArrayList<FileItem> items) {
        this.listener = listener;
        this.items = items;
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_image, parent, false);
        return new ImageViewHolder(view, listener);
    }

    public void bind(ImageViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FileItem fileItem = items.get(position);

        String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + fileItem.getId();
        try {
            // Any exception thrown while starting the load is discarded, and binding continues to
            // the selection step.
            com.bumptech.glide.Glide.with(context).load(uri).into(holder.thumbImage);
        }catch (Exception e){}

        // Both branches are needed because a reused holder may still show the half-opaque tint and
        // ic_select3 mark of its previous row.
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
        // No row is excluded from drag selection.
        return true;
    }

    @Override
    public void setSelected(int position, boolean selected) {
        // Adds a position only once and removes it by value; for example, with [2, 8],
        // setSelected(8, false) leaves [2] and the listener gets 1.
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
        bind((ImageViewHolder) holder, position);
    }

    /**
     * Has no title view; it holds the thumbnail and the overlay views and relays taps.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageSelectionListener listener;
        private ImageView thumbImage;
        private View alphaView;
        FrameLayout frameLayout;

        ImageViewHolder(View view, ImageSelectionListener listener) {
            super(view);
            this.listener = listener;
            thumbImage = view.findViewById(R.id.thumb_image);
            frameLayout = view.findViewById(R.id.frameLayout);
            alphaView = view.findViewById(R.id.view_alpha);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position forwarded may be RecyclerView.NO_POSITION (-1) if the row is
            // mid-removal.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) listener.onItemLongClick(getAdapterPosition());
            // Consuming the long press keeps onClick from running for the same touch.
            return true;
        }
    }

    /**
     * Returns the adapter's live list rather than a copy.
     */
    public List<Integer> getSelectedItems() { return selectedPositions; }
    public void toggleSelection(int position) {
        // With [6, 0], toggling 0 removes the boxed 0, not the element at index 0.
        if (selectedPositions.contains(position)) selectedPositions.remove((Integer) position);
        else selectedPositions.add(position);
        notifyItemChanged(position);
        if (listener != null) listener.onSelectionChanged(selectedPositions.size());
    }

    public void clearSelection() {
        // Does nothing, not even a listener call, when the selection is already empty.
        if (selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        notifyDataSetChanged();

        if (listener != null) listener.onSelectionChanged(0);
    }

    /**
     * The list is the caller's own, so it is current already: drops the selection, whose positions
     * may no longer hold, and redraws.
     */
    public void reload() {
        // Unlike clearSelection, this always redraws and never calls the listener, so a count
        // shown elsewhere is not reset here.
        selectedPositions.clear();
        notifyDataSetChanged();
    }
}
