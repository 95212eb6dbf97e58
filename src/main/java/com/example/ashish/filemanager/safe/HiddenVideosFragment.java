/*
 * Shows the videos stored in a hidden folder on external storage as a thumbnail grid, and lets the
 * user select some of them to delete or to move back out of the folder. Each onResume starts
 * LoadVideosTask, which lists the folder into videoPaths on a background thread and then builds a
 * VideoGridAdapter over that list. A long-press turns on the fragment-wide selectionMode flag, and
 * the adapter's per-position selection map then decides which action buttons are visible.
 * UnhideVideosTask looks up each file's stored original path through MediaDbHelper, moves the file
 * there or to a fixed fallback folder, and asks the media scanner to rescan both the old and the
 * new paths. The processedPaths and destinationPaths lists are shared by the delete handler and
 * the unhide task, and each of them clears the lists before using them.
 */
package com.example.ashish.filemanager.safe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.Viewer.Image_Viewer.RoundRectCornerImageView;
import com.example.ashish.filemanager.db.MediaDbHelper;
import com.example.ashish.filemanager.safe.Select_Gallery.SelectVideos;
import com.example.ashish.filemanager.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HiddenVideosFragment extends Fragment {
    /**
     * Replaced with a new list on every onResume and filled on the background thread; the adapter
     * keeps a reference to the list it was built with.
     */
    ArrayList<String> videoPaths;
    GridView gridView;
    VideoGridAdapter adapter;
    /**
     * display options
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    ProgressDialog progressDialog = null;
    TextView unhideButton,deleteButton;
    ImageButton addButton;
    /**
     * Set to true by a long-press and back to false when the last selected item is unchecked; it
     * decides whether a tap toggles selection or opens the video.
     */
    public boolean selectionMode = false;
    LinearLayout buttonsLayout;
    /**
     * Filled only by the unhide task, with one entry per file plus an extra fallback path when a
     * move fails, and then scanned so the media store sees the new files.
     */
    final List<String> destinationPaths = new ArrayList<String>();
    /**
     * Absolute paths of the files removed from the hidden folder in the current delete or unhide
     * run, later passed to the media scanner.
     */
    final List<String> processedPaths = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.safe_video_fragment, container, false);

        // The action buttons start hidden and appear only once at least one grid item is selected.
        buttonsLayout=(LinearLayout)v.findViewById(R.id.tv_layout);
        buttonsLayout.setVisibility(View.GONE);

        deleteButton=(TextView) v.findViewById(R.id.tv_hidden_delete);
        deleteButton.setVisibility(View.GONE);

        unhideButton=(TextView) v.findViewById(R.id.tv_hidden_unhidden);
        unhideButton.setVisibility(View.GONE);
        unhideButton.setText("UNHIDE");

        addButton=(ImageButton)v.findViewById(R.id.addImageButton);

        gridView = (GridView) v.findViewById(R.id.grid);
        videoPaths = new ArrayList<>();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // A black placeholder is shown while loading and for an empty URI, and RGB_565 uses 2
        // bytes per pixel instead of 4, halving thumbnail memory; results are cached in memory and
        // on disk.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showStubImage(R.color.md_black_1000)
                .showImageForEmptyUri(R.color.md_black_1000)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker screen; when this fragment resumes, onResume reloads the folder
                // listing.
                startActivity(new Intent(getActivity(), SelectVideos.class));

            }
        });
        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is still null when no listing has found any file, because
                // LoadVideosTask creates it only for a non-empty list, so the tap then does
                // nothing.
                if (adapter != null) {
                    ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                    if (selectedPaths.size() > 0) {
                        new UnhideVideosTask(getActivity(), selectedPaths).execute();
                    } else {
                        Toast.makeText(getActivity(), "Select at least one video", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so the scan below covers only the files deleted by this tap.
                processedPaths.clear();
                if (adapter != null) {
                    ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                    if (selectedPaths.size() > 0) {
                        MediaDbHelper dbHelper = new MediaDbHelper(getActivity());
                        dbHelper.open();
                        // For each selected path, deletes the file, removes its database row keyed
                        // by file name, and records the absolute path for the scan.
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            File file = new File(selectedPaths.get(i));
                            file.delete();
                            dbHelper.deleteVideo(file.getName());
                            processedPaths.add(file.getAbsolutePath());
                        }
                        String[] allpaths = new String[processedPaths.size()];
                        allpaths = processedPaths.toArray(allpaths);
                        // The scanner runs asynchronously; for each path it reports, the callback
                        // deletes the content-provider row at the returned URI so the media store
                        // drops the entry, and any exception from that delete is swallowed.
                        MediaScannerConnection.scanFile(getActivity(), allpaths, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        try {
                                            getActivity().getContentResolver().delete(uri, null, null);
                                        } catch (Exception e) {
                                        }

                                    }
                                });
                        Toast.makeText(getActivity(), "Photos Successfully Deleted", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        // Reassigns the activity's shared pager adapter to its view pager so the
                        // pager rebuilds its pages.
                        Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
                    } else {
                        Toast.makeText(getActivity(), "Select at least one Photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Does nothing when the path already names a directory; otherwise mkdirs creates it along with
     * any missing parents, for example both b and c for /a/b/c. The outcome is only printed, and
     * callers go on regardless.
     */
    public void createDirectory(String path) {
        File desiredDir = new File(path);
        /** Check if desired path exist */
        if (desiredDir.exists() && desiredDir.isDirectory()) {

            /** Directory already exists, nothing to do */

        } else {
            /** Desired path does not exist, you need to create it */
            try {
                /** Creating directory and checking if it is created */
                if (desiredDir.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // A new list is made first because LoadVideosTask appends to it rather than replacing it,
        // while the grid's adapter keeps reading the old one until onPostExecute.
        videoPaths = new ArrayList<>();
        try {
            // A new task is built every time because an AsyncTask instance can be executed only
            // once.
            loadTask = new LoadVideosTask();
            loadTask.execute();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // cancel(true) interrupts the background listing; a cancelled task skips
            // onPostExecute, so no adapter is built from a partial list.
            if (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Initialised here so the status check in onPause() always has a task, even one that was never
     * executed.
     */
    LoadVideosTask loadTask = new LoadVideosTask();
    @SuppressLint("StaticFieldLeak")
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Dot-prefixed folder names under the external storage root hold the hidden videos.
            File folder = new File(Environment.getExternalStorageDirectory() + "/.com.androd.freefilemanager/.Videos/");

            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty; every entry is added with no type filter, including subdirectories.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File inFile : files) {
                    videoPaths.add(inFile.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With an empty folder no adapter is created, so both the grid and the adapter field
            // keep whatever they held before.
            if (videoPaths.size() > 0) {
                adapter = new VideoGridAdapter(getActivity(), R.layout.item_grid_video, videoPaths);
                gridView.setAdapter(adapter);
            }

        }
    }

    /**
     * Class to implement view holder pattern in GridView
     */
    public class VideoViewHolder {
        RoundRectCornerImageView thumbImage;
        View alphaView;
        TextView nameText;

    }

    /**
     * Custom Adapter Class for GridView
     */
    private class VideoGridAdapter extends ArrayAdapter<String> {

        Context context; LayoutInflater inflater;ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray selectedItems;
        VideoGridAdapter(Context context, int textViewResourceId, ArrayList<String> paths) {
            super(context, textViewResourceId, paths);
            this.context = context;
            this.paths = paths;
            inflater = LayoutInflater.from(context);
            this.selectedItems = new SparseBooleanArray();


        }

        /**
         * Counts the positions in 0..size-1 that are marked selected; for example, with 3 items
         * and positions 0 and 2 selected it returns 2.
         */
        private int countSelectedInt(){
            Integer count = 0;
            for (int i=0; i < paths.size(); i++){
                if (selectedItems.get(i)){
                    count = count + 1;
                }
            }
            return count;
        }

        /**
         * Collects the selected paths in grid order, so the unhide and delete actions process
         * files in the same order as they are shown.
         */
        ArrayList<String> getSelectedPaths(){
            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i=0; i < paths.size(); i++){
                if (selectedItems.get(i)){
                    selectedPaths.add(paths.get(i));
                }
            }
            return selectedPaths;
        }

        /**
         * Gives the same count as countSelectedInt; the click handler uses it to choose between
         * showing and hiding the action buttons.
         */
        Integer getSelectedCount(){
            Integer count = 0;
            for (int i=0; i < paths.size(); i++){
                if (selectedItems.get(i)){
                    count = count + 1;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder = null;
            // A new cell is inflated only when the grid has no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_video, null);
                holder = new VideoViewHolder();

                holder.thumbImage = (RoundRectCornerImageView) convertView.findViewById(R.id.thumb_image);
                holder.alphaView = convertView.findViewById(R.id.view_alpha);
                holder.nameText = (TextView) convertView.findViewById(R.id.thumb_textview);
                convertView.setTag(holder);

            } else {
                holder = (VideoViewHolder) convertView.getTag();

            }

            // Both branches are needed because a recycled cell may still carry the overlay of the
            // item it showed before.
            if (selectedItems.get(position)) {
                holder.alphaView.setBackgroundResource(R.drawable.ic_select);
            } else {
                holder.alphaView.setBackgroundResource(0);
            }
            holder.nameText.setText("" + new File(paths.get(position)).getName());
            String imageItem = paths.get(position);
            imageLoader.displayImage("file://" + imageItem, holder.thumbImage, displayOptions);
            // A fresh listener is attached on every bind so it captures this cell's current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        // The overlay is changed on the tapped view straight away, rather than by
                        // rebinding, and the flipped state is then stored.
                        boolean selected = selectedItems.get(position);
                        View alphaView = v.findViewById(R.id.view_alpha);
                        if (selected) {
                            alphaView.setBackgroundResource(0);
                        }
                        if (!selected) {
                            alphaView.setBackgroundResource(R.drawable.ic_select);
                        }
                        selectedItems.put(position, !selected);
                        // With any item selected the action bar is shown, the add button is hidden
                        // and the label shows the count, for example "UNHIDE (3)".
                        if (getSelectedCount() > 0) {
                            buttonsLayout.setVisibility(View.VISIBLE);
                            unhideButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            unhideButton.setText("UNHIDE ("+countSelectedInt() + ")");
                        } else {
                            // Leaving selection mode once nothing is selected makes the next tap
                            // open the video again.
                            if (getSelectedCount() == 0)
                                selectionMode = false;
                            unhideButton.setText("UNHIDE");
                            unhideButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        try{
                            File shareDataFile = new File(paths.get(position));
                            // The file is shared through a FileProvider content URI with the
                            // authority package name plus ".provider"; getUriForFile throws if no
                            // provider covers that path, and that throw lands in the catch below,
                            // as does a missing viewer app.
                            Uri shareUri = FileProvider.getUriForFile(context, getContext().getPackageName()+".provider", shareDataFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(shareUri, "video/*");
                            // Granting temporary permission for the external app to use the FileProvider
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);

                        }catch (Exception e){
                            Toast.makeText(context, "Can Install Video Player", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long-press enables selection mode and then simulates a tap, so the same
                    // toggle code selects the pressed item; returning true consumes the
                    // long-click.
                    selectionMode = true;
                    v.performClick();
                    return true;
                }
            });
            return convertView;
        }

    }
    @SuppressLint("StaticFieldLeak")
    public class UnhideVideosTask extends AsyncTask<Void, String, Void> {
        Context context;
        /**
         * The paths to move back out of the hidden folder, in grid order as supplied by the unhide
         * button.
         */
        ArrayList<String> paths = new ArrayList<>();

        UnhideVideosTask(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared lists are cleared on the UI thread before doInBackground starts filling
            // them.
            processedPaths.clear();
            destinationPaths.clear();

            try {
                // The dialog cannot be cancelled, and FLAG_NOT_TOUCHABLE on both the dialog and
                // the activity window blocks touches until onPostExecute clears the activity's
                // flag.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("UnHiding Videos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }
            try {
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } catch (Exception e) {

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts only successful moves, and feeds progress text such as "2/5".
            int count = 0;
            int total = paths.size();
            String destinationPath;
            MediaDbHelper dbHelper = new MediaDbHelper(getActivity());
            dbHelper.open();
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));

                // The original location is looked up by file name, so two hidden files with the
                // same name share one lookup.
                destinationPath = dbHelper.getVideoPath(file.getName());

                processedPaths.add(file.getAbsolutePath());
                destinationPaths.add(destinationPath);
                String folderPath = destinationPath;
                // An empty or null lookup result sends the file to the external storage root;
                // otherwise it goes to the parent of the stored path under its current name.
                if (TextUtils.isEmpty(folderPath)) {
                    folderPath = Environment.getExternalStorageDirectory().getPath();
                } else {
                    folderPath = new File(destinationPath).getParent();
                }
                createDirectory(folderPath);
                File finalDestination = new File(folderPath + "/" + file.getName());

                // A null lookup result is not equal to "", so it takes this branch with folderPath
                // set to the storage root; only an exact empty string goes to the fallback folder
                // below.
                if (!Objects.equals(destinationPath, "")) {
                    // Targets under /storage/emulated/0/ are moved with a plain rename; any other
                    // folder goes through StorageHelper.moveFile, after which the hidden copy is
                    // deleted.
                    if (folderPath.startsWith("/storage/emulated/0/")) {
                        // The database row is removed only after a successful move; a failed
                        // rename leaves both the file and its row in place.
                        if (file.renameTo(finalDestination)) {
                            count++;
                            publishProgress(count + "/" + total);
                            dbHelper.deleteVideo(file.getName());
                        }
                    } else {
                        File folder = new File(folderPath);
                        if (StorageHelper.moveFile(context, file, folder)) {
                            count++;
                            publishProgress(count + "/" + total);
                            dbHelper.deleteVideo(file.getName());
                            file.delete();
                        } else {
                            // When moveFile fails, the file is renamed into a fixed fallback
                            // folder, and that path is also added to destinationPaths, so both the
                            // intended and the fallback paths are scanned; the database row is
                            // kept.
                            createDirectory("/storage/emulated/0/com.androd.freefilemanager/Videos/");
                            File fallbackFile = new File("/storage/emulated/0/com.androd.freefilemanager/Videos/" + file.getName());
                            destinationPaths.add(fallbackFile.getAbsolutePath());
                            file.renameTo(fallbackFile);

                        }
                    }
                } else {
                    // An empty stored path also uses the fallback folder, and the rename result is
                    // only logged.
                    createDirectory("/storage/emulated/0/com.androd.freefilemanager/Videos/");
                    File fallbackFile = new File("/storage/emulated/0/com.androd.freefilemanager/Videos/" + file.getName());
                    destinationPaths.add(fallbackFile.getAbsolutePath());
                    if (file.renameTo(fallbackFile)) {
                        Log.d("Rename SucessFully ", " ****************** " + fallbackFile.getAbsolutePath());
                    }

                }
            }

            String[] allpaths = new String[processedPaths.size()];
            allpaths = processedPaths.toArray(allpaths);
            // The old paths are rescanned, and the callback deletes their media store rows, as the
            // delete handler does.
            MediaScannerConnection.scanFile(getContext(), allpaths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getActivity().getContentResolver().delete(uri, null, null);
                            } catch (Exception e) {
                            }

                        }
                    });
            String[] destPath = new String[destinationPaths.size()];
            destPath = destinationPaths.toArray(destPath);
            // The new locations are scanned so the media store picks up the moved videos; the
            // callback ignores the result.
            MediaScannerConnection.scanFile(getContext(), destPath, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Clears the touch block set in onPreExecute; the dialog window's own flag goes
                // away when the dialog is dismissed.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Rebuilds the pager pages and switches to page index 2.
            Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
            Safe_Activity.viewPager.setCurrentItem(2);
            Toast.makeText(getActivity(), "Videos Successfully UnHidden", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows progress such as "2/5 UnHiding Videos... "; the dialog exists because
            // onPreExecute created it before any progress could be published.
            progressDialog.setMessage(values[0] + " UnHiding Videos... ");
        }
    }
}
