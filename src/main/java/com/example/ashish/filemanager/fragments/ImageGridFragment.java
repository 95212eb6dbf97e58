/*
 * Shows the images from the device media store in a three-column grid with drag selection, opens a
 * tapped image in a pager, and can share or describe the selected images. onCreateView gives the
 * adapter MainActivity.imageFiles and starts ImageLoadTask. That task clears the list, fills it
 * from the media store on a background thread via loadImages, then on the main thread binds the
 * adapter or shows an empty message. Selection callbacks drive a contextual action bar and swap
 * the toolbars on Menu_Activity, while clicks on the multi_selected views reach shareSelected or
 * showInfoDialog through onClick. Adapter positions are used directly as indexes into
 * MainActivity.imageFiles, so the list and the adapter must stay in step.
 */
package com.example.ashish.filemanager.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialcab.MaterialCab;
import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.Activity.Menu_Activity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.Image_Viewer.pager.ViewPagerActivity;
import com.example.ashish.filemanager.adapter.ImageAdapter;
import com.example.ashish.filemanager.db.RecentDbHelper;
import com.example.ashish.filemanager.details.ImageInfoSheet;
import com.example.ashish.filemanager.details.ImagesSummarySheet;
import com.example.ashish.filemanager.model.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, action bar callback and adapter selection listener, so taps,
 * long presses and selection counts come back to this class.
 */
public class ImageGridFragment extends Fragment implements View.OnClickListener, MaterialCab.Callback, ImageAdapter.ImageSelectionListener {

    /**
     * Static so that other classes can reach the grid and adapter; each onCreateView replaces
     * both.
     */
    public static DragSelectRecyclerView gridView;
    public static ImageAdapter adapter;//Images
    /**
     * Checked and cleared in onResume; while it is true, the next resume reloads the adapter and
     * binds it again.
     */
    public static Boolean needsReload=false;
    TextView emptyView;
    ArrayList<FileItem> imageList = new ArrayList<FileItem>();
    List<String> paths = new ArrayList<String>();
    private MaterialCab actionMode;
    /**
     * Base content URI; shareSelected appends an image's row id to it to build that image's URI.
     */
    private final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private void shareSelected(){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Here are some files.");
        shareIntent.setType("image/*");
        ArrayList<Uri> uris=new ArrayList<>();
        List<Integer> selectedPositions = adapter.getSelectedItems();
        for (int i=0;i<selectedPositions.size();i++){
            // Selected positions index MainActivity.imageFiles, the same list the adapter shows,
            // so each id comes from the row the user picked.
            uris.add(Uri.parse(imageUri.toString()+"/"+MainActivity.imageFiles.get(selectedPositions.get(i)).getId()));
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
        startActivity(shareIntent);

    }

    /**
     * More than one selection opens the summary sheet with the selected positions; otherwise the
     * single-image sheet gets the id of the first selected image.
     */
    private void showInfoDialog(){
        if (adapter.getSelectedItems().size()>1) {
            ImagesSummarySheet infoSheet = ImagesSummarySheet.newInstance();
            Bundle args = new Bundle();
            args.putInt("id",0);
            // The summary sheet receives grid positions rather than media ids, and its id argument
            // is fixed at 0.
            args.putIntegerArrayList("arrayList", (ArrayList) adapter.getSelectedItems());
            infoSheet.setArguments(args);
            // Any exception from showing the sheet is caught and dropped, so a failure shows
            // nothing.
            try {
                infoSheet.show(getFragmentManager(), "jojo");
            } catch ( Exception e) {
            }
        }else{
            ImageInfoSheet infoSheet = ImageInfoSheet.newInstance();
            Bundle args = new Bundle();
            Log.d(MainActivity.imageFiles.get(adapter.getSelectedItems().get(0)).getId().intValue()+"",MainActivity.imageFiles.get(adapter.getSelectedItems().get(0)).getId().intValue()+"");
            // The long row id is narrowed to an int with intValue before it goes into the bundle.
            args.putInt("id",MainActivity.imageFiles.get(adapter.getSelectedItems().get(0)).getId().intValue());
            args.putInt("idOrPath",0);
            infoSheet.setArguments(args);
            try {
                infoSheet.show(getFragmentManager(), "jojo");
            } catch ( Exception e) {
            }
        }
    }

    /**
     * Picks one of three queries by MainActivity.selectedIndex and appends the results to
     * MainActivity.imageFiles; it runs on the ImageLoadTask worker thread. Index 0 takes every
     * image, newest modified first. Indexes 1 and 2 keep only paths under a given prefix, in the
     * provider's default order. Any other index adds nothing.
     */
    @SuppressLint("Recycle")
    private void loadImages() {
        if (MainActivity.selectedIndex ==0){
            final String orderBy = MediaStore.Images.Media.DATE_MODIFIED+" DESC";
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, orderBy);

            // Read data from cursor
            if (cursor != null) {

                // The per-row try means a row with a missing column or bad value is skipped while
                // the loop moves on to the next row.
                cursor.moveToFirst();
                do {
                    try {
                    // Each item carries id, title, file path, date added and bucket name, with the
                    // last flag set to false.
                    FileItem imageItem = new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)),
                            false);

                    MainActivity.imageFiles.add(imageItem);
                    } catch (Exception e) {

                    }
                   } while ((cursor.moveToNext()));
                // Closed only after every row has been read.
                cursor.close();
            }


        }
        if (MainActivity.selectedIndex ==1){

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

            // Read data from cursor
            if (cursor != null) {
                // The outer try catches errors outside the per-row handling, and the cursor is
                // still closed after it.
                try {
                    cursor.moveToFirst();
                    do {
                        try {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            // A plain prefix test, so "/storage/emulated/0/DCIM/a.jpg" is kept and
                            // "/storage/1234-ABCD/a.jpg" is dropped.
                            if (path.startsWith("/storage/emulated/0/")) {
                                try {
                                    FileItem imageItem = new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)),
                                            false);
                                    MainActivity.imageFiles.add(imageItem);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {

                        }
                    } while ((cursor.moveToNext()));
                } catch (Exception e) {

                }
                cursor.close();
            }
        }
        if (MainActivity.selectedIndex ==2){
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

            // Read data from cursor
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    do {
                        try {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            // The prefix comes from MainActivity.externalStoragePath; the row
                            // filtering works the same way as for index 1.
                            if (path.startsWith(MainActivity.externalStoragePath)) {
                                FileItem imageItem = new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)),
                                        false);
                                MainActivity.imageFiles.add(imageItem);
                            }
                        } catch (Exception e) {

                        }
                    } while ((cursor.moveToNext()));
                } catch (Exception e) {

                }
                cursor.close();
            }

        }
    }

    // Builds the image grid and starts loading images in the background
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_container, container, false);
        imageList.clear();
        // The adapter gets the list that loadImages fills, but it is attached to the grid only in
        // showResult once loading ends.
        adapter =new ImageAdapter(this, MainActivity.imageFiles);
        gridView= (DragSelectRecyclerView) rootView.findViewById(R.id.list);
        gridView.setLayoutManager(new GridLayoutManager(getContext(),3));
        // Restores the contextual action bar from savedInstanceState, with this fragment as its
        // callback.
        actionMode = MaterialCab.restoreState(savedInstanceState,(AppCompatActivity) getActivity(),this);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty_data);
        // The empty String array reaches doInBackground as its params array, which is why the cast
        // to String[] there succeeds.
        new ImageLoadTask().execute(new String[0]);

        return rootView;
    }

    @Override
    public void onItemClick(int itemPosition) {

        // While any item is selected, a tap toggles that item instead of opening it, so selection
        // mode lasts until the count drops to zero.
        if (adapter.getSelectedItems().size()>0){
            adapter.toggleSelection(itemPosition);
        }else {
            // A plain tap first records the image in the recents database, then opens the pager.
            RecentDbHelper db = new RecentDbHelper(getContext());
            db.open();
            String path = MainActivity.imageFiles.get(itemPosition).getPath();
            // The extension keeps its leading dot, so "/a/b.jpg" gives ".jpg". A path without a
            // dot gives "".
            String extension = path.lastIndexOf(".") >= 0 ? path.substring(path.lastIndexOf(".")) : "";

            db.insertRecent(String.valueOf(MainActivity.imageFiles.get(itemPosition).getId()), String.valueOf(MainActivity.imageFiles.get(itemPosition).getTitle()), MainActivity.imageFiles.get(itemPosition).getPath(), extension);
            Intent intent = new Intent(getContext(), ViewPagerActivity.class);
            // The pager gets the grid position, not the media id, under "ImageId".
            intent.putExtra("ImageId", itemPosition);
            startActivity(intent);

        }


    }

    // Contextual action bar item clicked
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        return true;
    }

    // Contextual action bar closed
    @Override
    public boolean onCabFinished(MaterialCab cab) {
        // Closing the bar clears the adapter's selection, so the grid and the bar agree again.
        adapter.clearSelection();
        return false;
    }

    // Contextual action bar created
    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        // A long press starts drag selection anchored at the pressed position.
        gridView.setDragSelectActive(true,position);
    }

    @Override
    public void onSelectionChanged(int count) {
        // The bar is created on the first nonzero count and reused after that; each change updates
        // its title with the count.
        if (count > 0) {
            if (actionMode == null) {
                actionMode = new MaterialCab((AppCompatActivity) getActivity(), R.id.cab_stub)
                        .setMenu(R.menu.cab)
                        .setCloseDrawableRes(R.drawable.ic_close)
                        .start(this);
                actionMode.getToolbar().setTitleTextColor(Color.BLACK);
            }
            actionMode.setTitleRes(R.string.cab_title_x, count);
            Menu_Activity.toolbar.setVisibility(View.GONE);
            Menu_Activity.selectionToolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionMenu.setVisibility(View.VISIBLE);

        } else if (actionMode != null && actionMode.isActive()) {
            // When the count reaches zero, the active bar is finished and the field is nulled, so
            // the next selection builds a fresh bar.
            actionMode.reset().finish();
            actionMode = null;
        }
        // Kept apart from the bar check so the main toolbar comes back even when no bar was
        // active.
        if (count==0){
            Menu_Activity.toolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionToolbar.setVisibility(View.GONE);
            Menu_Activity.selectionMenu.setVisibility(View.GONE);

        }
        // The counter text is updated on every change, zero included.
        Menu_Activity.selectedCountText.setText("Selected  "+count);

    }

    @Override
    public void onClick(View view) {
        // multi_selected_remove only clears the selection here.
        if (view.getId()==R.id.multi_selected_remove){
            adapter.clearSelection();
        }
        if (view.getId()==R.id.multi_selected_info){
            showInfoDialog();
        }
        if (view.getId()==R.id.multi_selected_send){
            shareSelected();
        }
        if (view.getId()==R.id.multi_selected_remove){
        }
    }

    /**
     * A raw AsyncTask declared as an inner class, so it works directly on the fragment's grid,
     * adapter and empty view.
     */
    @SuppressLint("StaticFieldLeak")
    public class ImageLoadTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before each background load keeps repeated loads from
            // duplicating items.
            MainActivity.imageFiles.clear();
        }

        /**
         * Runs on the main thread from onPostExecute; the result string is not used.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            if (MainActivity.imageFiles.size()!=0){
                // Shows the grid again if an earlier empty load had hidden it.
                if (gridView.getVisibility()==View.GONE){
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                gridView.setAdapter(adapter);
            }else {
                gridView.setVisibility(View.GONE);
                emptyView.setText("Empty Images");
                emptyView.setVisibility(View.VISIBLE);
            }

        }

        protected String loadInBackground(String... params) {
            loadImages();
            return null;
        }

        /**
         * The raw Object array is cast back to the String[] passed to execute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            showResult((String)result);
        }
    }

    // Rebinds the adapter when a reload was requested
    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before reloading so each request triggers only one reload.
        if (needsReload) {
            needsReload = false;
            adapter.reload();
            gridView.setAdapter(adapter);
        }
    }
}
