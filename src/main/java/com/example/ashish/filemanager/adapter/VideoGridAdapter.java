/*
 * Binds a list of FileItem entries to grid cells and loads each thumbnail with Glide from the
 * video media-store URI built from the item id. Selection is a list of positions changed by the
 * drag-select library through setSelected and by the host through toggleSelection and
 * clearSelection. Each change rebinds the affected cells and reports the count to an optional
 * listener, which also receives clicks and long clicks forwarded by the holders.
 */
package com.example.ashish.filemanager.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.Image_Viewer.RoundRectCornerImageView;
import com.example.ashish.filemanager.model.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for FileItem entries. It uses the same row layout and the same position-based
 * selection as FileGridAdapter, so stored indexes follow positions, not items.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder> implements IDragSelectAdapter {

    /**
     * May be null; every use checks for null first.
     */
    private final SelectionListener listener;
    private final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Read directly on each bind and count, so it must be non-null.
     */
    private ArrayList<FileItem> items;

    public VideoGridAdapter(SelectionListener listener, ArrayList<FileItem> items) {

        this.listener = listener;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_video, parent, false);
        return new VideoViewHolder(view, listener);
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Feel free to put in your own logic here, for example disallow selecting of certain types of
        // items or something.
        return true;
    }

    /**
     * The Integer cast removes by value: with [3, 7], deselecting 7 leaves [3] instead of looking
     * for index 7. Selecting an index that is already present adds nothing.
     */
    @Override
    public void setSelected(int index, boolean selected) {
        if (!selected) {
            selectedPositions.remove((Integer) index);
        } else if (!selectedPositions.contains(index)) {
            selectedPositions.add(index);
        }
        notifyItemChanged(index);
        if (listener != null)
            listener.onSelectionChanged(selectedPositions.size());
    }
    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        Context context=holder.itemView.getContext();
        final FileItem video = items.get(position);

        holder.titleView.setText(video.getName());
        // Video media URI plus "/" plus id, so id 42 ends in "/42".
        String videoUri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()+"/"+video.getId();
        // A load exception is caught and dropped, so the selection overlay below is still applied.
        try {
            Glide.with(context).load(videoUri).into(holder.thumbImage);
        }
        catch (Exception e){

        }
        // Both branches set alpha and foreground because holders are recycled between positions.
        if (selectedPositions.contains(position)){
            holder.alphaView.setAlpha(0.5f);
            holder.frameLayout.setForeground(ContextCompat.getDrawable(context,R.drawable.ic_select3));

        }
        else {
            holder.alphaView.setAlpha(0.0f);
            holder.frameLayout.setForeground(null);

        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final SelectionListener listener;
        private RoundRectCornerImageView thumbImage;
        FrameLayout frameLayout;
        private View alphaView;
        private TextView titleView;

        VideoViewHolder(View view, SelectionListener listener) {
            super(view);
            this.listener = listener;
            thumbImage = view.findViewById(R.id.thumb_image);
            frameLayout = view.findViewById(R.id.frameLayout);
            alphaView = view.findViewById(R.id.view_alpha);
            titleView = view.findViewById(R.id.thumb_textview);
            // The text color is taken once at creation, so only holders created later pick up a
            // changed value.
            titleView.setTextColor(MainActivity.highlightColor);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Passes -1 when the holder has no adapter position, such as during a pending
                // layout.
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(getAdapterPosition());
            }
            // Consuming the long press keeps onClick from firing after it.
            return true;
        }
    }

    /**
     * Returns the live list, not a copy, so callers share the adapter's selection state.
     */
    public List<Integer> getSelectedItems() {
        return selectedPositions;
    }

    /**
     * From [1], toggle(1) gives [] and reports 0, then toggle(4) gives [4] and reports 1.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position))
            selectedPositions.remove((Integer) position);
        else selectedPositions.add(position);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged(selectedPositions.size());
        }
    }

    public void clearSelection() {
        // Avoids a full rebind and a listener call when the selection is already empty.
        if (selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionChanged(0);
    }


    public interface SelectionListener {
        void onSelectionChanged(int count);

        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
