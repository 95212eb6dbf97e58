/*
 * Shows the photos kept in a hidden Photos folder under external storage in a grid, lets the user
 * open one in a viewer, select several with a long press, and then unhide or delete the selection.
 * onResume starts LoadPhotosTask, which lists the folder into photoPaths off the main thread, and
 * its onPostExecute builds ImageGridAdapter on that same list. Selection state lives in the
 * adapter as flags keyed by grid position, and the unhide and delete listeners read it through
 * getSelectedPaths. UnhidePhotosTask looks up each file's original path in MediaDbHelper by file
 * name, moves the file back, and rescans both path sets so the media store drops the hidden paths
 * and indexes the restored ones. Both unhide and delete end by setting the Safe_Activity pager
 * adapter again to refresh the pages.
 */
package com.example.ashish.filemanager.safe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.db.MediaDbHelper;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.example.ashish.filemanager.safe.Select_Gallery.SelectImages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SafeImagesFragment extends Fragment {
    ImageButton addButton;
    TextView unhideButton, deleteButton;
    GridView gridView;
    ImageGridAdapter adapter;
    /**
     * Built once in onCreateView and passed to every displayImage call: a stub drawable while
     * loading or for an empty URI, RGB_565 bitmaps, and caching in memory and on disc.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * This is replaced with a fresh instance in onResume(), because an AsyncTask instance can be executed
     * only once.
     */
    LoadPhotosTask loadTask = new LoadPhotosTask();
    /**
     * Filled by LoadPhotosTask on its background thread and handed to the adapter by reference, so
     * the adapter and the task share this list object.
     */
    ArrayList<String> photoPaths;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Set true by a long press and back to false when the last selected cell is toggled off; it
     * decides whether a tap toggles selection or opens the viewer.
     */
    public boolean selectionMode = false;
    /**
     * Created in UnhidePhotosTask.onPreExecute, updated by onProgressUpdate and dismissed in
     * onPostExecute.
     */
    ProgressDialog progressDialog = null;
    /**
     * Original locations of unhidden files, collected by UnhidePhotosTask and passed to the media
     * scanner so the restored files are indexed.
     */
    final List<String> originalPaths = new ArrayList<String>();
    /**
     * Scratch list of hidden-side paths, shared by the delete listener and UnhidePhotosTask; each
     * clears it before filling it and then hands it to the media scanner.
     */
    final List<String> hiddenFilePaths = new ArrayList<String>();
    LinearLayout buttonsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.safe_images_fragment, container, false);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.tv_layout);
        // The action buttons start hidden and are shown only while at least one cell is selected.
        buttonsLayout.setVisibility(View.GONE);
        deleteButton = (TextView) view.findViewById(R.id.tv_hidden_delete);
        deleteButton.setVisibility(View.GONE);
        unhideButton = (TextView) view.findViewById(R.id.tv_hidden_unhidden);
        unhideButton.setVisibility(View.GONE);
        unhideButton.setText("UNHIDE");
        addButton = (ImageButton) view.findViewById(R.id.addImageButton);
        gridView = (GridView) view.findViewById(R.id.grid);
        photoPaths = new ArrayList<>();

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The loader is a process-wide singleton and must be initialised before getView calls
        // displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory().cacheOnDisc().build();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens the picker for photos to hide; when the user comes back, onResume reloads
              // the grid.
              startActivity(new Intent(getActivity(), SelectImages.class));
            }
        });

        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter stays null until LoadPhotosTask has found at least one photo, so the tap
                // does nothing on an empty grid.
                if (adapter != null) {
                    ArrayList<String> selected = adapter.getSelectedPaths();
                    if (selected.size() > 0) {
                        // selected is a new list built at tap time, so later taps on the grid do
                        // not change what the running task processes.
                        new UnhidePhotosTask(getActivity(), selected).execute();
                    } else {
                        Toast.makeText(getContext(), "Select at least one photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so paths left over from an earlier unhide are not sent to the
                // scanner with this deletion.
                hiddenFilePaths.clear();
                if (adapter != null) {
                    ArrayList<String> selected = adapter.getSelectedPaths();
                    if (selected.size() > 0) {
                        MediaDbHelper dbHelper = new MediaDbHelper(getActivity());
                        dbHelper.open();
                        // Each selected file is deleted, its database row is removed by file name
                        // (the same key getImagePath uses), and its absolute path is collected for
                        // the media store step.
                        for (int j = 0; j < selected.size(); j++) {
                            File mainFile = new File(selected.get(j));
                            mainFile.delete();
                            dbHelper.deleteImage(mainFile.getName());
                            hiddenFilePaths.add(mainFile.getAbsolutePath());
                        }
                        // Remove the deleted files from the media store as well
                        String[] filePathArray = hiddenFilePaths.toArray(new String[hiddenFilePaths.size()]);
                        // The scanner reports a content URI for each path, and that entry is
                        // deleted through the content resolver; any exception from the delete is
                        // swallowed.
                        MediaScannerConnection.
                                scanFile(getActivity(), filePathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        try {
                                            getActivity().getContentResolver().delete(uri, null, null);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                        Toast.makeText(getActivity(), "Photos Successfully Deleted", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        // Setting the shared pager adapter again makes the pager repopulate its
                        // pages, which is how the grid is refreshed after the files are gone.
                        Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
                    } else {
                        Toast.makeText(getActivity(), "Select at least one Photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list is made before starting a new task, so repeated calls do not add the same
        // files twice and the grid's adapter keeps reading the old list until onPostExecute.
        photoPaths = new ArrayList<>();
        try {
            loadTask = new LoadPhotosTask();
            loadTask.execute();
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only a pending or running task is cancelled; cancel(true) interrupts doInBackground,
            // and a cancelled AsyncTask does not run onPostExecute, so the grid is not touched
            // after the fragment pauses.
            if (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Kept as the cell's tag so a recycled cell does not repeat its findViewById lookups.
     */
    public class ViewHolder {
        ImageView thumb;
        View alphaView;
    }

    /**
     * Grid adapter over the hidden photo paths; selectedItems maps a grid position to its selected
     * flag, and positions index straight into paths.
     */
    private class ImageGridAdapter extends ArrayAdapter<String> {
        ArrayList<String> paths = new ArrayList<>();
        Context context;
        LayoutInflater inflater;
        SparseBooleanArray selectedItems;

        ImageGridAdapter(Context context, int res, ArrayList<String> paths) {
            super(context, res, paths);
            this.context = context;
            this.paths = paths;
            inflater = LayoutInflater.from(this.context);
            selectedItems = new SparseBooleanArray();
        }

        /**
         * Walks every position and keeps the paths whose flag is true, in grid order; with five
         * paths and flags {1: true, 2: false, 3: true} it returns paths 1 and 3, and positions
         * with no entry count as unselected.
         */
        ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedPaths = new ArrayList<String>();
            for (int i = 0; i < paths.size(); i++) {
                if (selectedItems.get(i)) {
                    selectedPaths.add(paths.get(i));
                }
            }
            return selectedPaths;
        }

        /**
         * Counts the positions flagged true; the click handler uses it for the number in the
         * UNHIDE label.
         */
        int getSelectedCount() {
            Integer selectedCount = 0;
            for (int i = 0; i < paths.size(); i++) {
                if (selectedItems.get(i)) {
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        /**
         * Same walk as getSelectedCount, returned as an Integer; the click handler compares it
         * with zero to decide whether selection mode continues.
         */
        Integer countSelectedItems() {
            Integer count = 0;
            for (int i = 0; i < paths.size(); i++) {
                if (selectedItems.get(i)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids hold only while the paths list is unchanged.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_image, null);
                holder = new ViewHolder();
                holder.thumb = (ImageView) convertView.findViewById(R.id.thumb_image);
                holder.alphaView = convertView.findViewById(R.id.view_alpha);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Cells are recycled, so the overlay is set on every bind; otherwise a reused cell
            // would keep the tick of the position it showed before.
            if (selectedItems.get(position)) {
                holder.alphaView.setBackgroundResource(R.drawable.ic_select);
            } else {
                holder.alphaView.setBackgroundColor(Color.TRANSPARENT);
            }

            imageLoader.displayImage("file://" + paths.get(position), holder.thumb, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    super.onLoadingComplete(imageUri, view, loadedBitmap);
                    holder.thumb.setImageBitmap(loadedBitmap);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // position is captured when the cell is bound, and the listener is replaced on
                    // every bind, so it matches the cell's current position.
                    if (selectionMode) {
                        // Toggle the selection and update the action bar buttons
                        boolean isSelected = selectedItems.get(position);
                        View alphaView = v.findViewById(R.id.view_alpha);
                        if (isSelected) {
                            alphaView.setBackgroundResource(0);
                        }
                        if (!isSelected) {
                            alphaView.setBackgroundResource(R.drawable.ic_select);
                        }
                        selectedItems.put(position, !isSelected);
                        // Example: with one cell already selected, tapping a second shows "UNHIDE
                        // (2)"; untoggling the only selected cell leaves zero, which ends
                        // selection mode, hides the buttons and brings back the add button.
                        if (countSelectedItems() > 0) {
                            buttonsLayout.setVisibility(View.VISIBLE);
                            unhideButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            unhideButton.setText("UNHIDE (" + getSelectedCount() + ")");
                        } else if (countSelectedItems() == 0) {
                            selectionMode = false;
                            unhideButton.setText("UNHIDE");
                            unhideButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), safe_ImageViewr.class);
                        // The full path list and the tapped position are passed so the viewer can
                        // open at that photo.
                        intent.putStringArrayListExtra("HideImages", paths);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                }
            });

            // A long press enters selection mode and selects the pressed item
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    // performClick runs the click listener with selectionMode now true, so the
                    // pressed cell is toggled on; returning true consumes the long press, so no
                    // ordinary click follows it.
                    v.performClick();
                    return true;
                }
            });

            return convertView;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Every entry of the hidden folder, subdirectories included, is added in the order
            // listFiles returns; listFiles gives null when the folder is missing or unreadable,
            // which leaves the grid empty.
            String root = Environment.getExternalStorageDirectory() + "/.com.androd.freefilemanager/.Photos/";
            File directory = new File(root);
            File[] photos = directory.listFiles();
            if (photos != null) {
                for (File photo : photos) {
                    photoPaths.add(photo.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter is made only when photos were found, so its selection flags start
            // empty; with no photos the grid is hidden.
            if (photoPaths.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                adapter = new ImageGridAdapter(getContext(), R.layout.item_grid_image, photoPaths);
                gridView.setAdapter(adapter);
            } else {
                gridView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts adding, so the list starts empty
            // for this run.
            photoPaths.clear();
        }
    }

    /**
     * Moves each selected hidden photo back to the directory recorded for it, showing "done/total"
     * progress while touch input is blocked, then updates the media store and refreshes the pager.
     */
    @SuppressLint("StaticFieldLeak")
    public class UnhidePhotosTask extends AsyncTask<Void, String, Void> {
        Context context;
        ArrayList<String> paths;

        UnhidePhotosTask(Context context, ArrayList<String> selectedPaths) {
            this.paths = selectedPaths;
            this.context = context;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "count/total" string from doInBackground, so the message reads, for
            // example, "2/5 UnHiding Photos... ".
            progressDialog.setMessage(values[0] + " UnHiding Photos... ");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int count = 0;
            int total = paths.size();
            MediaDbHelper dbHelper = new MediaDbHelper(getContext());
            dbHelper.open();
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // The original path is looked up by the hidden file's name, and the file keeps
                // that name in the original parent; for a stored path
                // /storage/emulated/0/DCIM/Camera/IMG_1.jpg the target becomes
                // /storage/emulated/0/DCIM/Camera/IMG_1.jpg.
                String orgPath = dbHelper.getImagePath(file.getName());
                // Every hidden-side path is recorded for removal from the media store, and the
                // looked-up original path is recorded for rescanning.
                hiddenFilePaths.add(file.getAbsolutePath());
                originalPaths.add(orgPath);
                String parent;
                    Log.d("******orgPath", orgPath);

                // With no stored path the storage root is used as the parent, so createDirectory
                // below has a non-empty path to check.
                if (TextUtils.isEmpty(orgPath)) {
                    parent = (Environment.getExternalStorageDirectory()).getPath();
                    Log.d("******parentDir", parent);
                } else {
                    parent = new File(orgPath).getParent();
                    Log.d("******parentDir22", parent);

                }
                createDirectory(parent);
                File newFile = new File(parent + "/" + file.getName());
                // An empty stored path skips both move strategies and sends the file to the public
                // Photos folder in the last branch.
                if (!Objects.equals(orgPath, "")) {
                    // Under primary storage a plain rename is used. The database row is removed
                    // only when the rename succeeds. In the two fallback branches the row is kept.
                    if (parent.startsWith("/storage/emulated/0/")) {
                        if (file.renameTo(newFile)) {
                            count++;
                            publishProgress(count + "/" + total);
                            dbHelper.deleteImage(file.getName());
                        }
                    } else {
                        // Outside primary storage the file is moved by the storage helper;
                        // if that fails it goes to the app's public Photos folder instead
                        File targetFolder = new File(parent);
                        // On a successful move the source is deleted explicitly, and count and
                        // progress advance only here and in the rename branch.
                        if (StorageHelper.moveFile(context, file, targetFolder)) {
                            count++;
                            publishProgress(count + "/" + total);
                            dbHelper.deleteImage(file.getName());
                            file.delete();
                        } else {
                            createDirectory("/storage/emulated/0/com.androd.freefilemanager/Photos/");
                            File fallbackFile = new File("/storage/emulated/0/com.androd.freefilemanager/Photos/" + file.getName());
                            // The fallback location is added to originalPaths so the scan below
                            // indexes the file where it actually ended up.
                            originalPaths.add(fallbackFile.getAbsolutePath());
                            file.renameTo(fallbackFile);
                        }
                    }
                } else {
                    // Same fallback as above: the public Photos folder is created if needed, and
                    // the new path is queued for scanning.
                    createDirectory("/storage/emulated/0/com.androd.freefilemanager/Photos/");
                    File fallbackFile = new File("/storage/emulated/0/com.androd.freefilemanager/Photos/" + file.getName());
                    originalPaths.add(fallbackFile.getAbsolutePath());
                    file.renameTo(fallbackFile);
                }

            }
            // The first scan deletes the media store entries for the hidden-side paths; the second
            // scan indexes the restored locations, with a callback that does nothing.
            String[] filePathArray = hiddenFilePaths.toArray(new String[hiddenFilePaths.size()]);
            String[] orgFilePathArray = originalPaths.toArray(new String[originalPaths.size()]);
            MediaScannerConnection.
                    scanFile(getContext(), filePathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getActivity().getContentResolver().delete(uri, null, null);
                            } catch (Exception e) {
                            }
                        }
                    });
            MediaScannerConnection.
                    scanFile(getContext(), orgFilePathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            return null;
        }

        /**
         * Creates path and any missing parents. Nothing happens if it already exists as a
         * directory, and a failure is only printed.
         */
        void createDirectory(String path) {
            File file = new File(path);
            // A path that already exists as a plain file also enters here; mkdirs then returns
            // false and only the failure message is printed.
            if (!file.exists() || !file.isDirectory()) {
                try {
                    if (file.mkdirs()) {
                        System.out.println("Directory created");
                    } else {
                        System.out.println("Directory is not created");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Clears the touch block set in onPreExecute; the try covers getActivity returning
                // null once the fragment is detached.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }

            Toast.makeText(getContext(), "Photos Successfully UnHidden", Toast.LENGTH_SHORT).show();
            // Same pager refresh as after a delete, so the grid reloads without the unhidden
            // photos.
            Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are cleared so paths from an earlier run or from a delete are not scanned
            // again.
            hiddenFilePaths.clear();
            originalPaths.clear();

            try {
                // The dialog is not cancelable, so back cannot dismiss it while files are still
                // being moved.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("UnHiding Photos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }

            // Block touches while the files are being moved
            try {
                // The flag is set on both the dialog window and the activity window; onPostExecute
                // clears the activity's flag and dismisses the dialog.
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }

        }
    }
}
