/*
 * Supplies a ViewPager with zoomable image pages built from its own copy of a FileItem list. Each
 * page is loaded with Glide from the MediaStore external images Uri plus the item's id. The
 * recycling base class calls createViewHolder for a new GestureImageView holder, bindView to load
 * a position, and onItemRecycled to clear a holder before it is reused. Taps on any page go to the
 * context, which must implement ImageTapListener, and carry the static currentIndex that the
 * hosting activity keeps in step with the selected page. loadImage also records the last bound
 * position in ViewPagerActivity.lastBoundIndex.
 */
package com.example.ashish.filemanager.Viewer.Image_Viewer.pager;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.example.ashish.filemanager.Viewer.Image_Viewer.RecyclingPagerAdapter;
import com.example.ashish.filemanager.Viewer.Image_Viewer.settings.ViewInitializer;
import com.example.ashish.filemanager.model.FileItem;

import java.util.ArrayList;

public class ImagePagerAdapter extends RecyclingPagerAdapter
{

    /**
     * Cast from the context in the constructor, so a context that does not implement
     * ImageTapListener throws ClassCastException when the adapter is created.
     */
    private ImageTapListener tapListener;
    private ArrayList<FileItem> images;
    private final ViewInitializer viewInitializer;

    /**
     * Shared by every adapter instance and read by each holder's click; only ViewPagerActivity
     * writes it, never this class.
     */
    static int currentIndex;
    private Context context;
    private final ViewPager viewPager;
    private final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    ImagePagerAdapter(Context context,ViewPager viewPager,
                      ViewInitializer viewInitializer, ArrayList<FileItem> images)
    {
        this.viewPager = viewPager;
        // Copied, so removing items from the caller's list later does not change getCount; a new
        // adapter is needed to show a shorter list.
        this.images = new ArrayList<>(images);
        this.viewInitializer = viewInitializer;
        this.context=context;
        tapListener=(ImageTapListener)context;
    }

    @Override
    public void onItemRecycled(ViewHolder holder)
    {
        clearImage((ImageHolder) holder);
    }

    @Override
    public void bindView(ViewHolder holder, int position)
    {

        loadImage((ImageHolder) holder, position);
    }

    public void clearImage(ImageHolder holder)
    {
        try{
            // Cancels any pending Glide load for this view so a late result cannot land on a
            // reused page; each step swallows its own exception, so the drawable is still cleared
            // if the first step fails.
            Glide.with(holder.imageView).clear(holder.imageView);
        }
        catch (Exception ignored){}
        try{
            holder.imageView.setImageDrawable(null);
        }
        catch (Exception ignored){}
    }

    public void loadImage(ImageHolder holder, int position)
    {

        // Settings are applied on every bind, not only at creation, so reused views get them as
        // well.
        viewInitializer.apply(holder.imageView);

        FileItem item = images.get(position);
        // If getId() returns 42, this gives the external images content Uri followed by "/42".
        String imageUrl=contentUri.toString()+"/"+item.getId();
        try{
            Glide
            .with(context)
            .load(imageUrl)
            .into(holder.imageView);
        }
        catch (Exception ignored){

        }
        // With ViewPager preloading neighbouring pages, this is the last page bound, which may
        // differ from the visible one.
        ViewPagerActivity.lastBoundIndex=position;
    }

    @Override
    public int getCount()
    {
        return images.size();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent)
    {
        return createHolder(parent);
    }

    public ImageHolder createHolder(ViewGroup parent)
    {
        ImageHolder holder = new ImageHolder(parent,tapListener);
        // Caps zoom at 6x and makes a double tap zoom to 3x.
        holder.imageView.getController().getSettings().setMaxZoom(6f).setDoubleTapZoom(3f);
        // Lets the gesture controller share horizontal drags with the pager, so a swipe can still
        // change pages.
        holder.imageView.getController().enableScrollInViewPager(viewPager);
        return holder;
    }


    class ImageHolder extends RecyclingPagerAdapter.ViewHolder implements View.OnClickListener
    {

        final GestureImageView imageView;
        private final ImageTapListener tapListener;
        ImageHolder(ViewGroup parent, final ImageTapListener tapListener)
        {
            super(new GestureImageView(parent.getContext()));
            imageView = (GestureImageView) view;
            this.tapListener=tapListener;
            imageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view)
        {
            // Sends the static currentIndex rather than a position stored in this holder, so the
            // listener gets the page the activity last marked as selected.
            tapListener.onItemTap(currentIndex);
        }
    }
    /**
     * Implemented by the hosting context; ViewPagerActivity uses it to toggle its menus.
     */
    public interface ImageTapListener{
        void onItemTap(int position);
    }
}
