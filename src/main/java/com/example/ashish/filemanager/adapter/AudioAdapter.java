/*
 * Shows audio files in a RecyclerView grid, loading each track's album art through Universal Image
 * Loader and laying a mark over selected rows. Each AudioViewHolder builds its own display options
 * and initialises the ImageLoader singleton when created. bind then asks that loader for the art
 * that matches the row's MediaStore id, with a stock audio thumbnail shown while loading or on
 * failure. Selected rows are adapter positions in one list that toggleSelection, clearSelection
 * and the drag-select library's setSelected edit. Each edit redraws the touched rows and reports
 * the count to the listener.
 */
package com.example.ashish.filemanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    public interface AudioSelectionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onSelectionChanged(int count);
    }

    private final AudioSelectionListener listener;
    /**
     * Adapter positions stored as Integers; removals box the value so they match by value rather
     * than by index.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<FileItem> items;

    public AudioAdapter(Context context,AudioSelectionListener listener, ArrayList<FileItem> items) {
        this.listener = listener;
        this.items = items;
    }

    public AudioViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_audio, parent, false);
        return new AudioViewHolder(view, listener);
    }

    public void bind(AudioViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FileItem fileItem = items.get(position);
        holder.titleView.setText(fileItem.getName());

        String artUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + fileItem.getId() + "/albumart";
        // Loads asynchronously into the recycled ImageView; the holder's options decide what
        // appears until the art arrives.
        holder.imageLoader.displayImage(artUri,holder.thumbImage,holder.displayOptions);

        // Both states are written every time because a recycled holder may still show the previous
        // row's selection overlay.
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
        // Any row can join a drag selection.
        return true;
    }

    @Override
    public void setSelected(int position, boolean selected) {
        // A drag can report the same position many times; the contains check keeps one entry, so
        // the count passed to the listener stays exact.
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
        bind((AudioViewHolder) holder, position);
    }

    /**
     * Non-static, so each holder also keeps a reference to its enclosing AudioAdapter; it caches
     * the row's views and the loader settings.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        /**
         * Taken from the singleton before the constructor body runs; it is the same instance that
         * the init call at the end configures, so bind uses a configured loader.
         */
        private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        private final AudioSelectionListener listener;
        private ImageView thumbImage;
        private View alphaView;
        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        FrameLayout frameLayout;

        AudioViewHolder(View view, AudioSelectionListener listener) {
            super(view);
            this.listener = listener;
            thumbImage = view.findViewById(R.id.thumb_image);
            frameLayout = view.findViewById(R.id.frameLayout);
            alphaView = view.findViewById(R.id.view_alpha);
            // One placeholder covers loading, an empty URI and a failed load, so tracks without
            // art still get an icon. resetViewBeforeLoading clears art left from this holder's
            // previous row, and RGB_565 uses 2 bytes per pixel instead of 4.
            displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.thumb_audio)
                    .showImageForEmptyUri(R.drawable.thumb_audio)
                    .showImageOnFail(R.drawable.thumb_audio)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            titleView = view.findViewById(R.id.thumb_textview);
            // Colour is read from MainActivity.highlightColor once per holder, so only holders
            // made afterwards reflect a later change.
            titleView.setTextColor(MainActivity.highlightColor);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Initialises the shared image loader with a configuration for this context
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(view.getContext()));
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while the row is being
            // removed; the listener receives that value.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) listener.onItemLongClick(getAdapterPosition());
            // Returning true marks the long press handled, so no click follows it.
            return true;
        }
    }

    /**
     * Hands out the live selection list, so changes made through it skip notify and the listener.
     */
    public List<Integer> getSelectedItems() { return selectedPositions; }
    public void toggleSelection(int position) {
        // For example, with [1, 9], toggling 9 removes the boxed 9 and the listener is told 1.
        if (selectedPositions.contains(position)) selectedPositions.remove((Integer) position);
        else selectedPositions.add(position);
        notifyItemChanged(position);
        if (listener != null) listener.onSelectionChanged(selectedPositions.size());
    }

    public void clearSelection() {
        // An empty selection returns at once, so the listener is not told 0 a second time.
        if (selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        notifyDataSetChanged();

        if (listener != null) listener.onSelectionChanged(0);
    }
}
