/*
 * Binds a list of RecentItem entries to grid cells and tracks which cells are selected. Audio
 * files show album art through Universal Image Loader, document and archive types show a padded
 * bundled icon, and video and all other files load a media-store thumbnail through Glide. The
 * drag-select library changes selection through isIndexSelectable and setSelected, while the host
 * uses toggleSelection, clearSelection and getSelectedItems. Every change rebinds the affected
 * cells and reports the new count to the listener, and holders pass clicks and long clicks to the
 * same listener by adapter position.
 */
package com.example.ashish.filemanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;
import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.model.RecentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for RecentItem entries. The thumbnail depends on the file extension. Selection is
 * held as adapter positions, so after the items list changes each stored index refers to whatever
 * item now sits there.
 */
public class FileGridAdapter extends RecyclerView.Adapter<FileGridAdapter.FileViewHolder> implements IDragSelectAdapter {
    /**
     * May be null; every call to it, here and in the holders, checks for null first.
     */
    private final SelectionListener listener;
    /**
     * setSelected and toggleSelection add a position only when it is absent, so the list has no
     * duplicates. New positions are appended, so the order is the order of selection.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Kept as the caller passed it, and read directly by getItemCount and onBindViewHolder, so it
     * must be non-null.
     */
    private ArrayList<RecentItem> items;

    public FileGridAdapter(SelectionListener listener, ArrayList<RecentItem> items) {

        this.listener = listener;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_video, parent, false);
        return new FileViewHolder(view, listener);
    }

    /**
     * Every index is selectable, so a drag selects each cell it covers.
     */
    @Override
    public boolean isIndexSelectable(int index) {
        // Feel free to put in your own logic here, for example disallow selecting of certain types of
        // items or something.
        return true;
    }

    /**
     * Called by the drag-select library as the drag moves. The cast makes remove take a value, not
     * an index: with [3, 7], remove((Integer) 7) leaves [3], while remove(7) would look for index
     * 7 and throw.
     */
    @Override
    public void setSelected(int index, boolean selected) {
        if (!selected) {
            selectedPositions.remove((Integer) index);
        } else if (!selectedPositions.contains(index)) {
            selectedPositions.add(index);
        }
        // Rebinding this one cell is enough to update its overlay, because onBindViewHolder reads
        // selectedPositions.
        notifyItemChanged(index);
        if (listener != null)
            listener.onSelectionChanged(selectedPositions.size());
    }
    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {


        // Appends the item id to the external Files content URI, so id 42 gives that URI followed
        // by "/42".
        String fileUri= MediaStore.Files.getContentUri("external")+"/"+items.get(position).getId();
        // The extension includes the leading dot and is lower-cased before matching, so ".MP4"
        // selects the video case. It must be non-null.
        final String extension=items.get(position).getExtension();
        Context context=holder.itemView.getContext();

        // Holders are recycled, so the play icon left by an earlier video binding is hidden and
        // the padding left by an earlier document or archive binding is cleared first. Only the
        // video cases turn the icon back on, and only the document and archive cases pad.
        holder.iconView.setVisibility(View.GONE);
        holder.thumbImage.setPadding(0,0,0,0);
        switch(extension.toLowerCase()){
            case ".mp3":
            case ".wav":
                // Audio media URI plus id plus "/albumart". The holder's options show thumb_audio
                // while loading, for an empty URI and on failure.
                final String albumArtUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()+"/"+items.get(position).getId()+"/albumart";
                holder.imageLoader.displayImage(albumArtUri,holder.thumbImage,holder.displayOptions);
                break;
            // Each document and archive case pads the image by 50 on every side so the icon sits
            // smaller in the cell, then loads a bundled drawable with Glide. Any exception from
            // the load is caught and dropped, so the title and selection overlay are still set.
            case ".txt":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_txt).into(holder.thumbImage);
                }
                catch ( Exception e){

                }

                break;

            case ".pdf":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_pdf).into(holder.thumbImage);
                } catch (Exception e){

                }

                break;

            case ".doc":
            case ".docx":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_doc).into(holder.thumbImage);
                } catch (Exception e){

                }


                break;
            case ".xls":
            case ".xlsx":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_loc).into(holder.thumbImage);
                } catch (Exception e){

                }
                break;
            case ".ppt":
            case ".pptx":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_ppt).into(holder.thumbImage);
                } catch (Exception e){

                }
                break;
            case ".html":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_html).into(holder.thumbImage);
                } catch (Exception e){

                }

                break;
            case ".xml":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_xml).into(holder.thumbImage);
                } catch (Exception e){

                }
                break;
            case ".css":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_css).into(holder.thumbImage);
                } catch (Exception e){

                }


                break;
            case ".psd":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_psd).into(holder.thumbImage);
                } catch (Exception e){

                }

                break;
            case ".svg":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_svg).into(holder.thumbImage);
                } catch (Exception e){

                }
                break;
            case ".zip":
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_zip).into(holder.thumbImage);
                } catch (Exception e){

                }
                break;
            case ".rar":
                // load rar image
                holder.thumbImage.setPadding(50,50,50,50);
                try {
                    Glide.with(context).load(R.drawable.ic_rar).into(holder.thumbImage);
                } catch (Exception e){
                }
                break;

            // Video cases load the Files URI directly with no try block and show the play icon
            // over the thumbnail.
            case ".mp4":
            case ".mkv":
            case ".avi":
            case ".flv":
            case ".wmv":
            case ".mov":
            case ".3gp":
            case ".divx":
                Glide.with(context).load(fileUri).into(holder.thumbImage);
                holder.iconView.setVisibility(View.VISIBLE);

                break;
            // Any extension not listed, for example ".jpg", loads the Files URI with Glide, with
            // no padding and no icon.
            default:

                MainActivity.recentFiles.get(position).getId();
                Glide.with(context).load(fileUri).into(holder.thumbImage);

                break;

        }

        // Both selection branches set alpha and foreground, so a recycled holder never keeps the
        // overlay from an earlier position.
        holder.titleView.setText(items.get(position).getName());
        if (selectedPositions.contains(position)){
            holder.alphaView.setAlpha(0.5f);
            holder.frameLayout.setForeground(ContextCompat.getDrawable(context,R.drawable.ic_select3));
        }
        else {
            holder.alphaView.setAlpha(0.0f);
            holder.frameLayout.setForeground(null);

        }
    }

    /**
     * Looks up its views once and forwards item clicks to the listener.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final SelectionListener listener;
        private ImageView thumbImage;
        FrameLayout frameLayout;
        private View alphaView;
        private TextView titleView;
        private ImageView iconView;
        /**
         * Holds the library's single shared loader instance.
         */
        private com.nostra13.universalimageloader.core.ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        FileViewHolder(View view, SelectionListener listener) {
            super(view);
            this.listener = listener;
            thumbImage = view.findViewById(R.id.thumb_image);
            frameLayout = view.findViewById(R.id.frameLayout);
            alphaView = view.findViewById(R.id.view_alpha);
            titleView = view.findViewById(R.id.thumb_textview);
            // The color is read only at creation, so a later change shows only in holders created
            // after it.
            titleView.setTextColor(MainActivity.highlightColor);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            iconView=view.findViewById(R.id.iv_icon);
            // resetViewBeforeLoading clears the view before each load, so a recycled cell does not
            // show the art from an earlier binding. RGB_565 uses 2 bytes per pixel instead of 4.
            displayOptions=new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.thumb_audio)
                    .showImageForEmptyUri(R.drawable.thumb_audio)
                    .showImageOnFail(R.drawable.thumb_audio)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Initializes the shared loader from this holder's context. Holders are built before
            // onBindViewHolder runs, so the loader is set up before displayImage is first called.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(view.getContext()));
            iconView.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns -1 while a layout is pending, and that value is
                // passed on as it is.
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so onClick does not also fire.
            return true;
        }
    }

    /**
     * Returns the live list, so changes a caller makes to it alter the selection without any
     * rebind or listener call.
     */
    public List<Integer> getSelectedItems() {
        return selectedPositions;
    }

    /**
     * Flips membership unconditionally: from [2, 5], toggle(5) gives [2] and reports 1, then
     * toggle(8) gives [2, 8] and reports 2.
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
        // Returning early skips a full rebind and a listener call when nothing is selected.
        if (selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        // Selected positions can be anywhere in the list, so all cells are rebound.
        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionChanged(0);
    }


    /**
     * Implemented by the host to receive selection counts and item clicks.
     */
    public interface SelectionListener {
        void onSelectionChanged(int count);

        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
