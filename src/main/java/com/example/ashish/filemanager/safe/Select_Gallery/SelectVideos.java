/*
 * Lists every video that MediaStore reports on external storage in a selectable grid and moves the
 * chosen files into a dot-named folder under the external storage root. onCreate loads the paths
 * into a list that the adapter shares, and taps on cells toggle flags in the adapter's
 * position-keyed selection map. The HIDE label collects the selected paths, creates the target
 * folder and starts HideVideosTask. The task blocks touches, renames or copies each file, records
 * each moved file in MediaDbHelper, asks the media scanner about old and new paths, then returns
 * RESULT_OK and closes the activity. The task and activity share hiddenDir, progressDialog,
 * duplicateCounter and the two path lists.
 */
package com.example.ashish.filemanager.safe.Select_Gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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

public class SelectVideos extends AppCompatActivity {
    VideoAdapter adapter;
    GridView gridView;
    ImageButton addButton;
    TextView hideButtonText;

    /**
     * This same list instance is handed to VideoAdapter, so a path's index here is the position
     * its selection flag is stored under.
     */
    ArrayList<String> videoPaths;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    ImageLoader imageLoader;

    /**
     * Assigned in onCreate with a trailing slash, because uniqueFile and doInBackground append
     * file names to it by plain string concatenation.
     */
    public String hiddenDir=null;
    /**
     * Created in onPreExecute and then used by onProgressUpdate and onPostExecute, so those must
     * run after it.
     */
    ProgressDialog progressDialog=null;
    /**
     * Incremented on every uniqueFile call, including calls whose file does not exist, so the
     * number of underscores a clash receives depends on how many calls came before it.
     */
    int duplicateCounter = 0;
    /**
     * Parallel to originalPaths: the entry at index i is where the file at originalPaths index i
     * now lives. Both lists are cleared in onPreExecute and filled only for files that moved.
     */
    final List<String> hiddenPaths = new ArrayList<String>();
    final List<String> originalPaths = new ArrayList<String>();

    /**
     * Reads only the DATA column, which holds each video's file path, with no filter or sort
     * order, and appends the rows in cursor order. A null cursor leaves the list empty.
     * managedQuery ties the cursor to this activity's lifecycle.
     */
    public void loadVideoPaths() {
        final String[] columns = { MediaStore.Video.Media.DATA };
         Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null);

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The column index is the same for every row; it is looked up again on each pass.
                int dataColumnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                videoPaths.add(cursor.getString(dataColumnIndex));
            }
        }
    }
    /**
     * Returns at once if the folder already exists. Otherwise mkdirs also creates the missing
     * parent folders. If a plain file sits at that path, the check falls through to mkdirs.
     */
    public void createHiddenDir(){
        try{
            File file = new File(hiddenDir);
            if (file.exists() && file.isDirectory()) {
                return;
            }

            try{
                file.mkdirs();
            }catch(Exception e) {
                e.printStackTrace();

            }
        }catch(Exception e){}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_audio_fragment);
        // Both folder names begin with a dot.
        hiddenDir = Environment.getExternalStorageDirectory() + "/.com.androd.freefilemanager/.Videos/";
        imageLoader = ImageLoader.getInstance();
        // The singleton must be initialised before getView calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));

        // A black colour fills a cell while its thumbnail loads or when the URI is empty. RGB_565
        // uses two bytes per pixel, and decoded images are cached both in memory and on disk.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showStubImage(R.color.md_black_1000)
                .showImageForEmptyUri(R.color.md_black_1000)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();


        // The list must exist before loadVideoPaths appends to it and before the adapter wraps it.
        videoPaths = new ArrayList<String>();
        loadVideoPaths();//Load video paths
        adapter = new VideoAdapter(SelectVideos.this, R.layout.item_grid_video,videoPaths);


        gridView = (GridView)findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        addButton = (ImageButton)findViewById(R.id.addImageButton);
        // The add button is hidden and the text view serves as the HIDE button; the adapter
        // rewrites its label as the selection changes.
        addButton.setVisibility(View.GONE);
        hideButtonText = (TextView)findViewById(R.id.tv_hidden_unhidden);
        hideButtonText.setText("HIDE");
        hideButtonText.setVisibility(View.VISIBLE);

        //Perform hide operation
        hideButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter!=null){
                    ArrayList<String> selectedVideos = adapter.getSelectedPaths();
                    // With nothing selected, only a toast is shown and no task starts.
                    if(selectedVideos.size()>0){

                        // The folder is created on the UI thread before the task starts, so the
                        // renames and copies have a destination.
                        createHiddenDir();

                        HideVideosTask task = new HideVideosTask(getApplicationContext(),selectedVideos);
                        task.execute();

                    }else{
                        Toast.makeText(getApplicationContext(), "Select at least one photo",Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    /**
     * Stored as the cell's tag so that a recycled cell reuses its looked-up views.
     */
    public class ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        View alphaView;
    }

    @SuppressLint("StaticFieldLeak")
    public class HideVideosTask extends AsyncTask<Void, String, Void> {

        Context context;
        ArrayList<String> filePaths;
        HideVideosTask(Context context,ArrayList<String> filePaths){
            this.context=context;
            this.filePaths=filePaths;
        }
        // Appends underscores to the base name until no file with that name exists
        private File uniqueFile(File file) {
            // Worked example: clip.mp4 exists and the counter goes from 0 to 1, giving the suffix
            // "__" and clip__.mp4. If that also exists, the recursive call raises the counter to 2
            // and appends "___" to clip__, giving clip_____.mp4.
            duplicateCounter++;
            if (file.exists()) {
                String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String name = file.getName();
                int dotIndex = file.getName().lastIndexOf(".");
                if (dotIndex >= 0) {
                    name = file.getName().substring(0, dotIndex);
                }
                String suffix = "_";
                for(int i=0;i<duplicateCounter;i++){
                    suffix+="_";
                }
                file = new File(hiddenDir + name+suffix + "." + extension);

                file = uniqueFile(file);
            }
            return file;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lists are cleared on the UI thread before doInBackground refills them, so
            // results from an earlier run are not scanned again.
            originalPaths.clear();
            hiddenPaths.clear();
            try {
                progressDialog= new ProgressDialog(SelectVideos.this);
                progressDialog.setMessage("Hiding Videos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }catch(Exception e){}

            try{
                // FLAG_NOT_TOUCHABLE on both the dialog and the activity window blocks touches
                // during the move. onPostExecute clears it only on the activity window.
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE , WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }catch(Exception e){}
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts only files that moved, so the last published value can be lower than
            // totalCount, for example 3/5.
            int progressCounter=0;
            int totalCount=this.filePaths.size();
            File sourceLocation = null;
            File targetLocation = null;
            MediaDbHelper mediaDbHelper = new MediaDbHelper(SelectVideos.this);
            mediaDbHelper.open();
            // Each file has its own try, so an exception skips only that file and the loop carries
            // on.
            for(int i=0;i<this.filePaths.size();i++){
                try{
                    sourceLocation = new File(filePaths.get(i));

                    // The candidate name starts as the original name inside hiddenDir; uniqueFile
                    // changes it only if that name is taken.
                    targetLocation = new File(hiddenDir+sourceLocation.getName());

                    final String sourcePath = sourceLocation.getAbsolutePath();

                    // Files on primary storage are moved with a plain rename. Only moved files
                    // are recorded in the database and in the lists the later scans cover.
                    if(sourcePath.startsWith("/storage/emulated/0/")){

                        // The free name is chosen before renaming, so an existing hidden file is
                        // not replaced.
                        File unique = uniqueFile(targetLocation);
                        boolean success = sourceLocation.renameTo(unique);

                        if(success){
                            try{
                                // The row maps the hidden file name to the original path. A failed
                                // insert is only logged, and the file still counts as hidden.
                                mediaDbHelper.insertVideo(unique.getName(), sourceLocation.getPath());
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            originalPaths.add(sourceLocation.getAbsolutePath());
                            hiddenPaths.add(unique.getAbsolutePath());
                            progressCounter++;
                            String progressValue = progressCounter+"/"+totalCount;

                            publishProgress(progressValue);
                        }

                    } else{
                        // Elsewhere a rename to a free name is tried first. Only if it fails is
                        // the file copied, and the source is deleted through MediaStore only
                        // when the copy is complete.
                        File unique = uniqueFile(targetLocation);
                        boolean success = sourceLocation.renameTo(unique);

                        if(!success){
                            // Because of the && short-circuit, the MediaStore delete runs only
                            // when the copy returned true, and success needs both steps.
                            success = copyFileTo(sourceLocation.getAbsolutePath(),hiddenDir,unique.getName())
                                    && StorageHelper.deleteWithMediaStore(context,sourceLocation);
                        }
                        if(success){
                            // This insert has no try of its own, so a failure here jumps to the
                            // outer catch and the file is left out of both lists.
                            mediaDbHelper.insertVideo(unique.getName(), sourceLocation.getAbsolutePath());
                            originalPaths.add(sourceLocation.getAbsolutePath());
                            hiddenPaths.add(unique.getAbsolutePath());
                            progressCounter++;
                            publishProgress(progressCounter+"/"+totalCount);
                        }
                    }

                }catch(Exception e){
                }
            }

            // The old paths are scanned, and each scan callback deletes the content URI the
            // scanner returns for that path. Exceptions are swallowed so that one path does not
            // stop the others.
            String[] originals = originalPaths.toArray(new String[originalPaths.size()]);

            MediaScannerConnection.scanFile(getApplicationContext(), originals, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    try{
                        getContentResolver().delete(uri,null,null);
                    }catch (Exception e){
                    }
                }});


            // The new paths are scanned with an empty callback. Both scans run asynchronously, and
            // this method returns without waiting for them.
            String[] hiddens = hiddenPaths.toArray(new String[hiddenPaths.size()]);

            MediaScannerConnection.scanFile(getApplicationContext(), hiddens, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }});
            return null;
        }

        /** Returns false if any error stopped the copy. */
        boolean copyFile(File src, File dst) {
            try{
                if (!src.exists()) {
                    System.out.println(src + " doesnot exist");
                    throw new IOException(src + " doesnot exist");
                } else {
                    InputStream in = new FileInputStream(src);
                    OutputStream out = new FileOutputStream(dst);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    return true;
                }
            }catch(Exception e){}
            return false;
        }

        /** Returns true only when a file was copied; a directory's contents are not copied. */
        boolean copyFileTo(String src, String dstDir, String dstName) {
            try{
                File sourceFile = new File(src);
                // Joining with the File constructor gives a single separator even though hiddenDir
                // already ends with a slash.
                String dstPath = new File(dstDir, dstName).toString();
                File dstFile = new File(dstPath);

                if (sourceFile.isDirectory()) {
                    if (!dstFile.exists())
                        dstFile.mkdir();

                    String[] fileNames = sourceFile.list();
                    int cnt = fileNames.length;
                } else {
                    return copyFile(sourceFile, dstFile);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }catch(Exception e){}
            try{
                if(progressDialog.isShowing())progressDialog.dismiss();
            }catch(Exception e){}
            // Let the caller refresh after hiding
            setResult(Activity.RESULT_OK);
            finish();
            Toast.makeText(SelectVideos.this, "Videos Successfully Hidden",Toast.LENGTH_SHORT).show();
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0]+"  Hiding Videos... ");
        }
    }

    /**
     * Selection state lives in a SparseBooleanArray keyed by grid position, and missing keys read
     * as false. The paths list is the activity's videoPaths instance.
     */
    private class VideoAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        Context context;
        ArrayList<String> paths = new ArrayList<String>();
        SparseBooleanArray selected;

        VideoAdapter(Context context, int resourceId,ArrayList<String> paths) {
            super(context, resourceId,paths);
            this.context = context;
            this.paths=paths;
            this.inflater =  LayoutInflater.from(context);
            selected = new SparseBooleanArray();
        }
        /**
         * Returns the selected paths in grid order, which is the order HideVideosTask processes
         * them in.
         */
        ArrayList<String> getSelectedPaths(){
            ArrayList<String> selectedPaths = new ArrayList<String>();
            for(int i=0;i<paths.size();i++){
                if (selected.get(i)) {
                   selectedPaths.add(paths.get(i));
                }
            }
            return selectedPaths;
        }
        /**
         * Counts the same true flags as getSelectedTotal, boxing the running count in an Integer
         * until it is returned.
         */
        int getSelectedCount(){
            Integer result = 0;
            for(int i=0;i<paths.size();i++){
                if (selected.get(i)) {
                    result++;
                }
            }
            return result;
        }
        Integer getSelectedTotal(){
            int selectedCounter=0;
            for(int i=0;i<paths.size();i++){
                if (selected.get(i)) {
                    selectedCounter++;
                }
            }
            return selectedCounter;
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
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_video, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumb_image);
                holder.alphaView = convertView.findViewById(R.id.view_alpha);
                holder.nameView = (TextView)convertView.findViewById(R.id.thumb_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(selected.get(position)){
               holder.alphaView.setBackgroundResource(R.drawable.ic_select);
            }else{
               holder.alphaView.setBackgroundResource(0);
            }
            holder.nameView.setText(""+new File(paths.get(position)).getName());

            String path = paths.get(position);


           imageLoader.displayImage("file://" + path, holder.thumbnail, displayOptions);


            // A final copy lets the anonymous listener reach this cell's overlay view.
            final View finalConvertView = convertView;
            convertView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("SetTextI18n")
                public void onClick(View v) {
                    // Flips this position's flag, updates the overlay straight away, then
                    // refreshes the label. Selecting three cells shows "HIDE (3)", and clearing
                    // them all brings back "HIDE".
                    boolean checked = selected.get(position);
                    View alphaView=finalConvertView.findViewById(R.id.view_alpha);
                    if(checked){
                        alphaView.setBackgroundResource(0);
                    }
                    if(!checked){
                        alphaView.setBackgroundResource(R.drawable.ic_select);
                    }
                    selected.put(position, !checked);
                    if(getSelectedTotal()>0){
                        hideButtonText.setText("HIDE ("+getSelectedCount()+")");
                    }else{
                        hideButtonText.setText("HIDE");
                    }
                }
            });
            return convertView;
        }
    }


}
