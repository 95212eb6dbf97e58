/*
 * Lists the audio files kept in a hidden folder on external storage and lets the user restore them
 * to their recorded locations or delete them. onResume starts LoadAudioTask, which fills
 * audioPaths off the main thread and then attaches a new AudioGridAdapter over that list; onPause
 * cancels a load that has not finished. Selection lives in the adapter's per-position flags, and
 * the adapter's click handlers show or hide the fragment's unhide/delete bar. UnhideAudioTask
 * looks up each file's original path in MediaDbHelper by file name, moves the file, and asks the
 * media scanner to drop the hidden paths and index the restored ones. Both unhide and delete
 * finish by resetting the adapter on Safe_Activity's shared pager.
 */
package com.example.ashish.filemanager.safe;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.Image_Viewer.RoundRectCornerImageView;
import com.example.ashish.filemanager.db.MediaDbHelper;
import com.example.ashish.filemanager.safe.Select_Gallery.SelectAudios;
import com.example.ashish.filemanager.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nl.changer.audiowife.AudioWife;

public class HiddenAudioFragment extends Fragment {

    /**
     * Used only in getView, with imageOptions, to draw the same audio icon in every cell.
     */
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Set to true by a long-press. While it is true, taps toggle selection instead of opening the
     * player. It returns to false when the last selected item is deselected.
     */
    public boolean selectionMode = false;
    GridView audioGrid;
    /**
     * Filled on the background thread by LoadAudioTask and handed to the adapter as its backing
     * list.
     */
    ArrayList<String> audioPaths;
    AudioGridAdapter audioAdapter;
    TextView unhideText,deleteText;
    LinearLayout hiddenButtonsLayout;
    ImageButton addButton;
    /**
     * Shared by UnhideAudioTask's onPreExecute, onProgressUpdate and onPostExecute. It stays null
     * until the first unhide creates it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Paths passed to the second media scan after an unhide. Each file adds the path read from the
     * database. A file sent to the internal fallback folder also adds that folder path.
     */
    final List<String> restoredPaths = new ArrayList<>();
    /**
     * Absolute hidden paths handled by the current delete or unhide. They are scanned afterwards
     * so their media entries are removed. Each operation clears the list when it starts.
     */
    final List<String> selectedPaths = new ArrayList<>();
    /**
     * Created with the fragment so that onPause can query its status without a null check, even
     * before onResume has run.
     */
    LoadAudioTask loadTask = new LoadAudioTask();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.safe_audio_fragment, container, false);

        // The action bar and both action labels stay hidden until the first item is selected in
        // the grid.
        hiddenButtonsLayout=(LinearLayout)rootView.findViewById(R.id.tv_layout);
        hiddenButtonsLayout.setVisibility(View.GONE);
        deleteText=(TextView)rootView.findViewById(R.id.tv_hidden_delete);
        deleteText.setVisibility(View.GONE);
        unhideText=(TextView)rootView.findViewById(R.id.tv_hidden_unhidden);
        unhideText.setVisibility(View.GONE);

        // Base label. The grid's click handler rewrites it with the selection count, e.g. "UNHIDE
        // (2)", and restores it when the selection empties.
        unhideText.setText("UNHIDE");

        addButton=(ImageButton)rootView.findViewById(R.id.addImageButton);
        audioGrid=(GridView)rootView.findViewById(R.id.grid);
        audioPaths=new ArrayList<>();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Cells get a stub drawable while loading and for empty URIs. RGB_565 stores each pixel in
        // 2 bytes instead of the 4 used by ARGB_8888, and decoded icons are cached in memory and
        // on disc.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker runs as a separate activity. When it returns, onResume reloads the
                // folder, so newly hidden files appear in the grid.
                Intent intent = new Intent(getActivity(), SelectAudios.class);
                startActivity(intent);
            }
        });

        unhideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // audioAdapter stays null until a load finds at least one file, so taps before
                // that do nothing.
                if (audioAdapter != null) {
                    ArrayList<String> selectedItems = audioAdapter.getSelectedItems();

                    if (selectedItems.size() > 0) {
                        // The activity is passed as the context that StorageHelper.moveFile uses
                        // for moves outside primary storage.
                        UnhideAudioTask unHideTask = new UnhideAudioTask(getActivity(), selectedItems);
                        unHideTask.execute();
                    } else {
                        Toast.makeText(getContext(), "Select at least one Audio File", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPaths.clear();
                if (audioAdapter != null) {
                    ArrayList<String> selectedItems = audioAdapter.getSelectedItems();
                    if(selectedItems.size() > 0){
                        MediaDbHelper mediaDb = new MediaDbHelper(getActivity());
                        mediaDb.open();
                        // Each selected file is deleted from disk and its database row is removed
                        // by file name. The file name is the only link between a hidden file and
                        // its stored original path.
                        for(int i = 0; i < selectedItems.size(); i++){
                            File file = new File(selectedItems.get(i));
                            file.delete();
                            mediaDb.deleteAudio(file.getName());
                            selectedPaths.add(file.getAbsolutePath());
                        }
                        String filePaths[] = selectedPaths.toArray(new String[selectedPaths.size()]);
                        // When each scan completes, the callback deletes the content-provider row
                        // for the returned URI. Any exception is ignored, for example
                        // getActivity() returning null once the fragment is detached.
                        MediaScannerConnection.scanFile(getActivity(), filePaths,
                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        try {
                                            getActivity().getContentResolver().delete(uri, null, null);
                                        }
                                        catch (Exception ex){}
                                    }
                                });
                        Toast.makeText(getActivity(), "Photos Successfully Deleted",Toast.LENGTH_SHORT).show();
                        audioAdapter.notifyDataSetChanged();
                        // Resetting the pager's adapter rebuilds its pages, so the grid is
                        // reloaded without the deleted files.
                        Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
                    } else
                        Toast.makeText(getActivity(), "Select at least one Photo", Toast.LENGTH_SHORT).show();
                }
            }

        });

        return rootView;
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
     * Returns at once if the path already exists as a directory. Otherwise mkdirs creates any
     * missing parents. A failure, including the case where the path exists as a plain file, is
     * only printed and never thrown.
     */
    public void createDirectory(String  directoryName )
    {
        File directory = new File(directoryName);
        if (directory.exists() && directory.isDirectory())
        {
            Log.e("is directory", "true");
            return;
        }
        try
        {
            if (directory.mkdirs()) {
                System.out.println("Directory created");
            } else {
                System.out.println("Directory is not created");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // doInBackground appends to audioPaths, so each reload gets a new list. The grid's adapter
        // keeps reading the old one until onPostExecute sets a new adapter.
        audioPaths = new ArrayList<>();
        try{
            loadTask = new LoadAudioTask();
            loadTask.execute();
        }catch (Exception ignore){}
    }

    /**
     * cancel(true) interrupts the worker thread. AsyncTask then calls onCancelled instead of
     * onPostExecute, so a cancelled load never replaces the grid's adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }catch (Exception ignore){}
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadAudioTask extends AsyncTask<Void, Integer, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The leading dots make both directory names hidden by Unix naming convention.
            // listFiles returns null when the folder does not exist or is not a directory, and in
            // that case the list stays empty.
            String folderPath = Environment.getExternalStorageDirectory()
                    +"/.com.androd.freefilemanager"
                    +"/.Audios"+"/";
            File folder = new File(folderPath);
            // Every entry is listed, whatever its extension, including subdirectories. The order
            // is whatever the filesystem returns.
            File[] audioFiles = folder.listFiles();
            if (audioFiles != null){
                for (File audio : audioFiles) {
                    audioPaths.add(audio.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When nothing is found, the grid is hidden and any earlier adapter stays attached to
            // it.
            if(audioPaths.size() > 0) {
                audioGrid.setVisibility(View.VISIBLE);
                // The adapter receives the same list object, so its items and audioPaths are the
                // same list until the next onResume.
                audioAdapter = new AudioGridAdapter(getActivity(), R.layout.item_grid_audio, audioPaths);
                audioGrid.setAdapter(audioAdapter);
            }
            else
                audioGrid.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class UnhideAudioTask extends AsyncTask<Void, String, Void>{
        Context context;
        ArrayList<String> paths;
        UnhideAudioTask(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both shared lists are cleared on the main thread before the background work starts
            // appending to them.
            selectedPaths.clear();
            restoredPaths.clear();
            try {
                // getContext() can return null if the fragment has detached. The exception is
                // swallowed, and progressDialog then keeps its previous value.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("UnHiding Audio Files... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ignore) {
            }

            try {
                // FLAG_NOT_TOUCHABLE on the activity window blocks touches while files are being
                // moved. onPostExecute clears it again.
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignore) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Used in progress messages of the form moved/total. For example, after the second of
            // five successful moves the dialog reads "2/5 UnHiding Audio Files... ".
            int totalFiles = paths.size();
            int movedFiles = 0;
            MediaDbHelper mediaDb=new MediaDbHelper(getContext());
            mediaDb.open();
            //getting file path from database
            for(int i=0;i<paths.size();i++) {
                File selectFile = new File(paths.get(i));
                String fileName=selectFile.getName();
                // The lookup uses the hidden file's name and may return null or an empty string.
                // TextUtils.isEmpty treats both cases the same way.
                String orgPath=mediaDb.getAudioPath(fileName);
                Log.e("orgPath",""+orgPath);
                //adding selected file path in list
                restoredPaths.add(orgPath);
                selectedPaths.add(selectFile.getAbsolutePath());
                //restoring file to database saved location
                String outputPath;
                // Example: orgPath "/storage/emulated/0/Music/a.mp3" gives outputPath
                // "/storage/emulated/0/Music", and the file keeps its current name there. With no
                // stored path, the external storage root is used.
                if(TextUtils.isEmpty(orgPath))
                    outputPath = Environment.getExternalStorageDirectory().getPath();
                else
                    outputPath = new File(orgPath).getParent();

                //creating directory in Database saved location
                createDirectory(outputPath);
                File outputFile = new File(outputPath + "/" + selectFile.getName());

                // Objects.equals(null, "") is false, so a null orgPath also enters this branch. In
                // that case outputPath is the storage root string, and the startsWith test decides
                // how that path is handled.
                if (!Objects.equals(orgPath, "")) {
                    // Paths under primary emulated storage are moved with renameTo, which only
                    // works within one filesystem. Other locations, such as removable volumes, go
                    // through StorageHelper.moveFile.
                    if (outputPath.startsWith("/storage/emulated/0/")) {
                        // If renameTo returns false, the file is not counted, stays in the hidden
                        // folder and keeps its database row.
                        if (selectFile.renameTo(outputFile)) {
                            movedFiles++;
                            publishProgress(movedFiles+"/"+totalFiles);
                            // The database row, keyed by file name, is removed only after a
                            // successful move. In the fallback branches the row is kept.
                            mediaDb.deleteAudio(selectFile.getName());
                        }
                    } else {
                        File outputFolder=new File(outputPath);
                        if(StorageHelper.moveFile(context, selectFile, outputFolder)) {
                            movedFiles++;
                            publishProgress(movedFiles+"/"+totalFiles);
                            mediaDb.deleteAudio(selectFile.getName());
                            // Removes the hidden source once moveFile has reported success.
                            selectFile.delete();
                        } else {
                            //creating directory in internal memory
                            createDirectory("/storage/emulated/0/com.androd.freefilemanager/Audios/");
                            File fallbackFile = new File("/storage/emulated/0/com.androd.freefilemanager/Audios/" + selectFile.getName());
                            restoredPaths.add(fallbackFile.getAbsolutePath());
                            selectFile.renameTo(fallbackFile);
                        }
                    }
                } else {
                    //creating directory in internal memory
                    createDirectory("/storage/emulated/0/com.androd.freefilemanager/Audios/");
                    File fallbackFile = new File("/storage/emulated/0/com.androd.freefilemanager/Audios/" + selectFile.getName());
                    restoredPaths.add(fallbackFile.getAbsolutePath());
                    selectFile.renameTo(fallbackFile);
                }
            }
            //scannning removed files to notify change
            String filePaths[] = selectedPaths.toArray(new String[selectedPaths.size()]);
            MediaScannerConnection.scanFile(getContext(), filePaths,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getActivity().getContentResolver().delete(uri, null, null);
                            }
                            catch (Exception ex){}
                        }
                    });
            //scanning new added files
            filePaths = restoredPaths.toArray(new String[restoredPaths.size()]);
            MediaScannerConnection.scanFile(getContext(), filePaths,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                // Undoes the touch block set in onPreExecute. It is wrapped in try because the
                // fragment may have detached during the move.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }catch (Exception ignore){
            }
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignore) {}
            // Resetting the pager adapter rebuilds the pages, and the pager then shows page index
            // 1.
            Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
            Safe_Activity.viewPager.setCurrentItem(1);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Receives strings such as "3/7" from publishProgress and prefixes them to the dialog
            // message.
            progressDialog.setMessage(values[0] + " UnHiding Audio Files... ");
        }
    }

    /**
     * Selection flags are keyed by grid position, so they only stay valid while the item list
     * keeps its order. Each new adapter starts with nothing selected.
     */
    private class AudioGridAdapter extends ArrayAdapter<String> {
        ArrayList<String> items = new ArrayList<>();
        LayoutInflater inflater = null;
        Context context;
        SparseBooleanArray selectedFlags;

        AudioGridAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
            this.selectedFlags = new SparseBooleanArray();
        }

        /**
         * Walks every position in order and returns the paths whose flag is true.
         * SparseBooleanArray.get returns false for positions that were never toggled.
         */
        ArrayList<String> getSelectedItems() {
            ArrayList<String> selectedItems = new ArrayList<>();

            for (int i = 0; i < items.size(); i++)
                if (selectedFlags.get(i))
                    selectedItems.add(items.get(i));

            return selectedItems;
        }

        /**
         * Counts the true flags the same way getSelectedItems does. The click handler uses this
         * int form to build the label text.
         */
        int getSelectedCount() {
            Integer count = 0;

            for (int i = 0; i < items.size(); i++)
                if (selectedFlags.get(i))
                    count++;
            return count;
        }
        /**
         * Same count returned as an Integer. The click handler compares it with zero to decide
         * whether selection mode continues.
         */
        Integer getSelectedCountInteger() {
            Integer count = 0;

            for (int i = 0; i < items.size(); i++)
                if (selectedFlags.get(i))
                    count++;
            return count;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through the ViewHolder kept in the view's tag. The overlay is set
         * on every bind so a recycled cell does not show a stale selection mark.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_audio, null);
                viewHolder = new ViewHolder();
                viewHolder.thumbImage = (RoundRectCornerImageView) convertView.findViewById(R.id.thumb_image);
                viewHolder.alphaOverlay = convertView.findViewById(R.id.view_alpha);
                viewHolder.nameText=(TextView)convertView.findViewById(R.id.thumb_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage("drawable://"+R.drawable.ic_audio, viewHolder.thumbImage, imageOptions);
            viewHolder.nameText.setText(""+new File(items.get(position)).getName());
            viewHolder.alphaOverlay.setBackgroundResource(selectedFlags.get(position) ? R.drawable.ic_select : 0);

            convertView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // Toggles this position's flag and overlay. It then shows the bar with the new
                    // count, or leaves selection mode when the count drops to zero. For example,
                    // with positions 0 and 3 selected, tapping 3 leaves one and the label becomes
                    // "UNHIDE (1)".
                    if (selectionMode) {
                        boolean selected = selectedFlags.get(position);
                        View alphaOverlay = v.findViewById(R.id.view_alpha);
                        if(selected)
                            alphaOverlay.setBackgroundResource(0);

                        if(!selected)
                            alphaOverlay.setBackgroundResource(R.drawable.ic_select);

                        selectedFlags.put(position, !selected);
                        if (getSelectedCountInteger() > 0) {
                            hiddenButtonsLayout.setVisibility(View.VISIBLE);
                            unhideText.setVisibility(View.VISIBLE);
                            deleteText.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            unhideText.setText("UNHIDE (" + getSelectedCount() + ")");
                        } else {
                            selectionMode = false;
                            unhideText.setVisibility(View.GONE);
                            deleteText.setVisibility(View.GONE);
                            hiddenButtonsLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                            unhideText.setText("UNHIDE");
                        }
                        return;

                    } else {
                        // Outside selection mode, a tap opens a dialog that starts playing the
                        // file at once. AudioWife is a shared instance, re-initialised with this
                        // file's URI and the dialog's controls.
                        LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
                        View dialogView = dialogInflater.inflate(R.layout.audio_viewer_dialog, null);

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setView(dialogView);
                        File audio_file = new File(items.get(position));
                        TextView songNameView = (TextView) dialogView.findViewById(R.id.song_name);
                        songNameView.setText(audio_file.getName());
                        ImageView play_btn = (ImageView) dialogView.findViewById(R.id.play_btn);
                        ImageView pause_btn = (ImageView) dialogView.findViewById(R.id.pause_btn);
                        SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seekbar);


                        // The progress, background and thumb tint setters exist only from Lollipop
                        // (API 21), so older devices keep the default colours.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            seekBar.setProgressTintList(ColorStateList.valueOf(MainActivity.primaryColor));
                            seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(MainActivity.primaryColor));
                            seekBar.setThumbTintList(ColorStateList.valueOf(MainActivity.primaryColor));
                        }
                        TextView manager_text= (TextView) dialogView.findViewById(R.id.manager_text);
                        manager_text.setTextColor(MainActivity.primaryColor);
                        final AudioWife player =AudioWife.getInstance();
                        player
                                .init(getContext(), Uri.fromFile(audio_file))
                                .setPlayView(play_btn)
                                .setPauseView(pause_btn)
                                .setSeekBar(seekBar)
                                .play();

                        // player.release() runs whenever the dialog is dismissed, whether by back,
                        // an outside touch or in code.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                player.release();
                            }
                        });


                        alertDialog.show();
                    }
                }
            });

            // A long-press turns on selection mode and then runs the click listener through
            // performClick, so the pressed item becomes the first selection. Returning true
            // consumes the event, so no ordinary click follows.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    v.performClick();
                    return true;
                }
            });

            return convertView;
        }

    }

    /**
     * Holds the three views of a cell. getView stores it in the cell's tag so findViewById runs
     * only when a cell is first inflated.
     */
    public class ViewHolder {
        RoundRectCornerImageView thumbImage;
        View alphaOverlay;
        TextView nameText;
    }
}
