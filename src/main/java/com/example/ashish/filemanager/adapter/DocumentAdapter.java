/*
 * Shows document files in a RecyclerView grid, picking an icon from the file extension and laying
 * a mark over selected rows. onCreateViewHolder inflates item_grid_document and builds a holder
 * tied to the listener. onBindViewHolder sets the name, the extension icon and the selection look
 * for one position. Selection is a list of adapter positions shared by toggleSelection,
 * clearSelection and setSelected from the drag-select library. Each change redraws the rows it
 * touches and sends the new count to the listener. Taps and long presses are forwarded with the
 * row's position.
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

public class DocumentAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    public interface DocumentSelectionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onSelectionChanged(int count);
    }

    /**
     * May be null; every call site checks before calling it.
     */
    private final DocumentSelectionListener listener;
    private final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * The caller's list, held by reference; the adapter never copies or changes it.
     */
    private ArrayList<FileItem> items;

    public DocumentAdapter( DocumentSelectionListener listener,ArrayList<FileItem> items) {
        this.listener = listener;
        this.items = items;
    }

    public DocumentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_document, parent, false);
        return new DocumentViewHolder(view, listener);
    }

    public void bind(DocumentViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FileItem fileItem = items.get(position);

        holder.titleView.setText(fileItem.getName());
        try {
            // Cases compare the lower-case extension including the dot, and paired formats such as
            // .doc and .docx share an icon by falling through. An unmatched extension, such as
            // .PDF, leaves the image unchanged. A null extension throws from the String switch
            // into the empty catch.
            switch (fileItem.getExtension()) {
                case ".pdf":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_pdf).into(holder.thumbImage);
                    break;
                case ".txt":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_txt).into(holder.thumbImage);
                    break;
                case ".doc":
                case ".docx":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_doc).into(holder.thumbImage);
                    break;
                case ".xls":
                case ".xlsx":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_loc).into(holder.thumbImage);
                    break;
                case ".ppt":
                case ".pptx":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_ppt).into(holder.thumbImage);
                    break;
                case ".html":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_html).into(holder.thumbImage);
                    break;
                case ".xml":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_xml).into(holder.thumbImage);
                    break;

                case ".css":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_css).into(holder.thumbImage);
                    break;
                case ".psd":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_psd).into(holder.thumbImage);
                    break;
                case ".svg":
                    com.bumptech.glide.Glide.with(context).load(R.drawable.ic_svg).into(holder.thumbImage);
                    break;

            }
        }catch (Exception e){}
        holder.titleView.setText(fileItem.getName());

        // Recycling means a holder may arrive still styled as selected, so the else branch resets
        // alpha to 0 and removes the foreground.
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
        // Every index may take part in a drag selection.
        return true;
    }

    @Override
    public void setSelected(int position, boolean selected) {
        // Integer.valueOf makes remove match the value: with [4, 1], deselecting 1 leaves [4]
        // instead of removing the element at index 1.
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
        bind((DocumentViewHolder) holder, position);
    }

    /**
     * Caches the row's views and relays taps to the listener.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private final DocumentSelectionListener listener;
        private ImageView thumbImage;
        private View alphaView;
        FrameLayout frameLayout;

        DocumentViewHolder(View view, DocumentSelectionListener listener) {
            super(view);
            this.listener = listener;
            thumbImage = view.findViewById(R.id.thumb_image);
            frameLayout = view.findViewById(R.id.frameLayout);
            alphaView = view.findViewById(R.id.view_alpha);
            titleView = view.findViewById(R.id.thumb_textview);
            // highlightColor is read at holder creation, so existing holders keep the old colour
            // after it changes.
            titleView.setTextColor(MainActivity.highlightColor);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes getAdapterPosition on as is, including RecyclerView.NO_POSITION (-1) during a
            // pending removal.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) listener.onItemLongClick(getAdapterPosition());
            // true consumes the long press, so onClick does not also run.
            return true;
        }
    }

    /**
     * The returned list is the one the adapter uses internally.
     */
    public List<Integer> getSelectedItems() { return selectedPositions; }
    public void toggleSelection(int position) {
        // The cast to Integer selects remove(Object); with [0, 3], toggling 0 removes the value 0.
        if (selectedPositions.contains(position)) selectedPositions.remove((Integer) position);
        else selectedPositions.add(position);
        notifyItemChanged(position);
        if (listener != null) listener.onSelectionChanged(selectedPositions.size());
    }

    public void clearSelection() {
        // Returning early skips a full rebind when there is nothing to clear.
        if (selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        notifyDataSetChanged();

        // Reports 0 directly, because the list was just emptied.
        if (listener != null) listener.onSelectionChanged(0);
    }
}
