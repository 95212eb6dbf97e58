/*
 * Lists the audio files the media store reports that still exist on disk, newest first, in a grid
 * where each tap toggles a per-position selection, and moves the chosen files into a hidden folder
 * under external storage. onCreate fills audioPaths and hands that same list to AudioGridAdapter,
 * whose selection drives the HIDE label. The HIDE click creates the hidden folder and then runs
 * HideAudiosTask on the selected paths. The task renames or copies each file, records each move
 * through MediaDbHelper, collects the old and new paths in the shared lists, rescans both sets and
 * finishes the activity with RESULT_OK.
 */
package com.example.ashish.filemanager.safe.Select_Gallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.Viewer.Image_Viewer.RoundRectCornerImageView;
import com.example.ashish.filemanager.db.MediaDbHelper;
import com.example.ashish.filemanager.storage.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectAudios extends android.support.v7.app.AppCompatActivity
{

    GridView gridView ;
    AudioGridAdapter audioAdapter ;
    /**
     * Shared with the adapter as its items, so a grid position indexes straight into this list.
     */
    ArrayList<String> audioPaths ;

    ImageButton addButton ;
    TextView hideButton ;

    ImageLoader imageLoader ;


    /**
     * Set in onCreate with a trailing slash, because file names are appended to it directly when
     * targets are built.
     */
    public String hiddenDir = null ;


    /**
     * Created in onPreExecute and reused by onProgressUpdate and onPostExecute.
     */
    ProgressDialog progressDialog = null;
    /**
     * Never reset, so every uniqueFile call during the activity's life makes later suffixes
     * longer.
     */
    int copyCounter = 0;
    /**
     * Filled by HideAudiosTask with the new location of each moved file, in the same order as
     * originalPaths; both lists are cleared at the start of each run.
     */
    final List<String> movedPaths = new ArrayList<>();
    final List<String> originalPaths = new ArrayList<>();


    /**
     * Queries the external audio table sorted by date_modified descending and appends the _data
     * path of each row whose file still exists, so entries for files already gone never reach the
     * grid. A row that throws while being read is skipped and the loop goes on. It appends to
     * audioPaths, so that list must be created first.
     */
    public void loadAudioPaths()
    {

        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String dataColumn = "_data";
        String [] projection = {dataColumn, MediaStore.MediaColumns.DATE_MODIFIED};
        Cursor cursor = managedQuery(contentUri, projection, null, null, "date_modified DESC");

        if (cursor != null)
        {
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToPosition(j);
                try {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(dataColumn));

                    if(new File(filePath).exists())
                    {
                        audioPaths.add(filePath);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Makes hiddenDir with any missing parents and returns at once when it already exists as a
     * directory. It runs before HideAudiosTask so that renames into the folder have a destination.
     */
    public void createHiddenDir()
    {
        try
        {
            File file = new File(hiddenDir);
            if(file.exists() && file.isDirectory())
            {
                return;
            }

            try
            {
                file.mkdirs();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }
        catch(Exception e){

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.safe_audio_fragment);

        // String concatenation keeps the trailing slash that uniqueFile and doInBackground rely on
        // when they append names.
        hiddenDir = Environment.getExternalStorageDirectory() + "/.com.androd.freefilemanager/.Audios/";

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        // The list is filled before the adapter is built, and the adapter keeps this same list as
        // its items.
        audioPaths = new ArrayList<>();
        loadAudioPaths();
        audioAdapter = new AudioGridAdapter(this, R.layout.item_grid_image, audioPaths);
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(audioAdapter);
        addButton = (ImageButton) findViewById(R.id.addImageButton);

        // Only the HIDE label is used on this screen; the add button is hidden.
        addButton.setVisibility(View.GONE);

        hideButton = (TextView) findViewById(R.id.tv_hidden_unhidden);
        hideButton.setText("HIDE");
        hideButton.setVisibility(View.VISIBLE);


        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioAdapter!=null)
                {
                    // The selection is read at click time, in grid order, and the task only starts
                    // when at least one path is selected.
                    ArrayList<String> selectedPaths = audioAdapter.getSelectedPaths();
                    if (selectedPaths.size() > 0)
                    {
                        createHiddenDir();
                        new HideAudiosTask(getApplicationContext() , selectedPaths).execute();
                    }
                    else
                    {
                        Toast.makeText(SelectAudios.this, "Select at least one photo", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });


    }


    public class GridItemHolder
    {
        RoundRectCornerImageView thumbImage;
        View alphaView;
        TextView titleView;
    }


    @SuppressLint("StaticFieldLeak")
    public class HideAudiosTask extends AsyncTask<Void, String, Void> {
        Context context;
        ArrayList<String> paths;

        HideAudiosTask (Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        // Appends underscores to the name until no file with that name exists in the hidden folder
        private File uniqueFile(File file) {

            // Worked case with copyCounter at 0 and song.mp3 present: it becomes 1, the suffix is
            // two underscores and song__.mp3 is tried; if that exists, the recursive call raises
            // it to 2, takes "song__" as the name, adds three underscores and tries song_____.mp3.
            copyCounter++;
            if (file.exists()) {
                // The extension is everything after the last dot.
                String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String name = file.getName();
                int dot = file.getName().lastIndexOf(".");

                if (dot >= 0) {
                    name = file.getName().substring(0, dot);
                }

                String suffix = "_";

                for (int i = 0; i < copyCounter; i++) {
                    suffix = suffix + "_";
                }

                file = uniqueFile(new File(hiddenDir + name + suffix + "." + ext));
            }

            return file;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Captured once, so progress reads as moved files out of the whole selection.
            int total = paths.size();
            // One helper is opened for the whole loop; each insertAudio stores the hidden name
            // together with the original path.
            MediaDbHelper databaseHelper = new MediaDbHelper(SelectAudios.this);
            databaseHelper.open();
            int movedCount = 0;

            for (int i = 0; i < paths.size(); i++) {
                try {
                    File inFile = new File(paths.get(i));
                    // The target keeps the original name unless uniqueFile has to change it.
                    File outFile = new File(hiddenDir + inFile.getName());

                    // Paths under this prefix are only renamed; if the rename fails, the file
                    // stays in place and is not counted.
                    if (inFile.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        outFile = uniqueFile(outFile);
                        if (inFile.renameTo(outFile)) {
                            try {
                                databaseHelper.insertAudio(outFile.getName(), inFile.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only moved files are scanned below.
                            originalPaths.add(inFile.getAbsolutePath());
                            movedPaths.add(outFile.getAbsolutePath());
                            movedCount++;

                            // With total 10 and 3 moved, the text is "3/10".
                            publishProgress(movedCount + "/" + total);
                        }
                    } else {
                        // Other paths try a rename first, then fall back to copying into hiddenDir
                        // under the name uniqueFile chose.
                        outFile = uniqueFile(outFile);
                        boolean moved = inFile.renameTo(outFile);
                        if (!moved) {
                            // The original is deleted only after a complete copy.
                            moved = copyFileOrDirectory(inFile.getAbsolutePath(), hiddenDir, outFile.getName())
                                    && StorageHelper.deleteWithMediaStore(context, inFile);
                        }
                        if (moved) {
                            // This insert has no try of its own, so if it throws, the list updates
                            // for this file are skipped and the outer catch moves on to the next
                            // path.
                            databaseHelper.insertAudio(outFile.getName(), inFile.getAbsolutePath());
                            originalPaths.add(inFile.getAbsolutePath());
                            movedPaths.add(outFile.getAbsolutePath());
                            movedCount++;
                            publishProgress(movedCount + "/" + total);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // The old locations no longer hold the files; each uri the scanner reports for them is
            // passed to ContentResolver.delete, and a failed delete is ignored.
            String[] originalArray = originalPaths.toArray(new String[originalPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), originalArray, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            getContentResolver().delete(uri, null, null);
                        } catch (Exception e) {

                        }
                    }
                });


            // The new locations are scanned with a listener that does nothing with the result.
            String[] movedArray = movedPaths.toArray(new String[movedPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), movedArray, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

            return null;
        }

        /**
         * Copies in 1024-byte chunks until read returns 0 or -1. Returns false if any error
         * stopped the copy.
         */
        boolean copyFile(File sourceFile, File destFile) {
            try {
                if (!sourceFile.exists()) {
                    System.out.println(sourceFile + " doesnot exist");
                    throw new IOException(sourceFile + " doesnot exist");
                }

                InputStream oInStream = new FileInputStream(sourceFile);
                OutputStream oOutStream = new FileOutputStream(destFile);

                byte[] oBytes = new byte[1024];
                int nLength;
                while ((nLength = oInStream.read(oBytes)) > 0) {
                    oOutStream.write(oBytes, 0, nLength);
                }

                oInStream.close();
                oOutStream.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /** Returns true only when a file was copied; a directory's contents are not copied. */
        boolean copyFileOrDirectory(String sourceDir, String destinationDir, String fileName) {
            try {
                File src = new File(sourceDir);

                // The target is destinationDir joined with fileName, so the copy lands at the name
                // uniqueFile chose.
                String target = new File(destinationDir, fileName).toString();
                File targetFile = new File(target);

                if (src.isDirectory()) {
                    if (!targetFile.exists()) {
                        targetFile.mkdir();
                    }

                    String files[] = src.list();
                    int filesLength = files.length;
                    return false;
                } else {
                    return copyFile(src, targetFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared so that paths from an earlier run of the task are not scanned again.
            originalPaths.clear();
            movedPaths.clear();

            try {
                // Kept in the activity field so that onProgressUpdate and onPostExecute can update
                // and close it.
                progressDialog = new ProgressDialog(SelectAudios.this);
                progressDialog.setMessage("Hiding audio files... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
            }

            // Block touches while the files are being moved
            try {
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            try {
                // Undoes the touch block set in onPreExecute before the activity finishes.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // RESULT_OK is set even when some of the selected files were not moved.
            setResult(RESULT_OK);
            finish();
            Toast.makeText(SelectAudios.this, "Audio files Successfully Hidden ", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the count string from doInBackground, so with 3 of 10 moved the message
            // reads "3/10  Hiding audio files... ".
            progressDialog.setMessage(values[0] + "  Hiding audio files... ");
        }

    }


    private class AudioGridAdapter extends ArrayAdapter<String> {
        Context context;

        ArrayList<String> items = new ArrayList<String>();
        LayoutInflater inflater;
        /**
         * Maps a grid position to its selected flag; a position never stored reads as false.
         */
        SparseBooleanArray selected;

        AudioGridAdapter(Context context, int resourceId, ArrayList<String> objects) {
            super(context, resourceId, objects);
            this.context = context;
            // Holds the activity's audioPaths list itself, not a copy.
            this.items = objects;
            this.inflater = LayoutInflater.from(this.context);
            selected = new SparseBooleanArray();
        }

        /**
         * Walks the positions in order, so the paths come back in grid order, newest first.
         */
        ArrayList<String> getSelectedPaths() {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i)) {
                    list.add(items.get(i));
                }
            }
            return list;
        }

        int getSelectedCount() {
            Integer count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i)) {
                    count++;
                }
            }

            return count;
        }

        /**
         * Counts the same way as getSelectedCount and returns the result boxed.
         */
        Integer getSelectedCountBoxed() {
            Integer count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i)) {
                    count++;
                }
            }

            return count;
        }

        public int getCount() {
            return items.size();
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        public View getView(final int position, View view, ViewGroup viewGroup) {
            GridItemHolder holder;
            // A row is inflated once and its views are cached in a GridItemHolder tag; a recycled
            // row reuses that holder.
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_grid_audio, null);
                holder = new GridItemHolder();
                holder.thumbImage = (RoundRectCornerImageView) view.findViewById(R.id.thumb_image);
                holder.alphaView = view.findViewById(R.id.view_alpha);
                holder.titleView = (TextView) view.findViewById(R.id.thumb_textview);
                view.setTag(holder);
            } else {
                holder = (GridItemHolder) view.getTag();
            }

            holder.titleView.setText("" + new File(items.get(position)).getName());

            // The tick background is set from the selection map on every bind, so a recycled row
            // never keeps the state of a previous item.
            if(selected.get(position))
            {
                holder.alphaView.setBackgroundResource(R.drawable.ic_select);
            }
            else
            {
                holder.alphaView.setBackgroundResource(0);

            }

            view.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view) {
                    // position is the final parameter captured when this row was bound.
                    boolean isSelected = selected.get(position);

                    View alphaView = view.findViewById(R.id.view_alpha);

                    if(isSelected)
                    {
                        alphaView.setBackgroundResource(0);
                    }
                    if(!isSelected) {
                        alphaView.setBackgroundResource(R.drawable.ic_select);
                    }
                    // The toggle is stored after the background change; the label then shows the
                    // new count, for example "HIDE (2)" with two selected, or plain HIDE at zero.
                    selected.put(position, !isSelected);

                    if (getSelectedCountBoxed() > 0) {
                        hideButton.setText("HIDE (" + getSelectedCount() + ")");
                    } else {
                        hideButton.setText("HIDE");
                    }
                }
            });

            return view;
        }
    }

}
