/*
 * Pages through a list of image paths, showing each one in a zoomable gesture image view, and
 * reuses view holders through RecyclePagerAdapter. createHolder sets the zoom limits and links
 * panning to the given ViewPager, bindImage resets the view through viewInitializer before loading
 * the path with Glide, and releaseImage clears the Glide request and the drawable when a holder is
 * recycled.
 */
package com.example.ashish.filemanager.safe;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.example.ashish.filemanager.Viewer.Image_Viewer.settings.ViewInitializer;

import java.util.ArrayList;

public class ImagePagerAdapter extends RecyclePagerAdapter {

    private final ViewPager viewPager;
    private final ViewInitializer viewInitializer;

    private ArrayList<String> imagePaths;
    private Context  context ;

    ImagePagerAdapter(Context context, ViewPager viewPager,
                      ViewInitializer viewInitializer, ArrayList<String> imagePaths) {
        this.viewPager = viewPager;
        this.imagePaths = imagePaths;
        this.viewInitializer = viewInitializer;
        this.context = context;
    }

    @Override
    public void onRecycleViewHolder(ViewHolder holder) {
        releaseImage((ImageViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    /**
     * Clearing the Glide request first stops a late load from landing on a reused view; both steps
     * swallow any exception.
     */
    public void releaseImage(ImageViewHolder holder) {
        try{
            com.bumptech.glide.Glide.with(holder.imageView).clear(holder.imageView);
        }catch (Exception e){

        }
        try{
            holder.imageView.setImageDrawable(null);
        }catch (Exception e){

        }

    }

    public void bindImage(ImageViewHolder holder, int position) {
        // Applied on every bind, so a recycled view gets its settings reapplied before the next
        // image loads.
        viewInitializer.apply(holder.imageView);

        try{
            com.bumptech.glide.Glide.with(context).load(imagePaths.get(position)).into(holder.imageView);
        }catch (Exception e){

        }
   }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    /**
     * Zoom is capped at 6x with 3x on double-tap, and enableScrollInViewPager shares horizontal
     * drags between panning the image and paging.
     */
    public ImageViewHolder createHolder(ViewGroup parent) {
        ImageViewHolder holder = new ImageViewHolder(parent);
        holder.imageView.getController().getSettings()
                .setMaxZoom(6.0f)
                .setDoubleTapZoom(3f);
        holder.imageView.getController().enableScrollInViewPager(viewPager);
        return holder;
    }

    static class ImageViewHolder extends ViewHolder {

        /**
         * The cast always succeeds because the constructor passes a new GestureImageView as the
         * item view.
         */
        final GestureImageView imageView = (GestureImageView) itemView;
        ImageViewHolder(ViewGroup parent) {
            super(new GestureImageView(parent.getContext()));
        }
    }

}
