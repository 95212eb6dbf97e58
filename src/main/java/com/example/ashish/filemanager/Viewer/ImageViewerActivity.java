/*
 * Shows one image in a zoomable GestureImageView and offers back, move/copy, set-as, share, crop,
 * delete and info actions. The intent extra id_or_path picks the source: 0 means a MediaStore
 * image id appended to the external images Uri, and any other value means a file path from the
 * path extra. Nearly every action branches on this. Move and copy do no file work here; they
 * replace MainActivity.pathHistory with this image's path and set previousIndex to 1 or 2. Delete
 * asks for confirmation, removes the recents row, then runs DeleteFileTask, which deletes in the
 * background, shows a toast with the result and finishes the activity.
 */
package com.example.ashish.filemanager.Viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.Image_Viewer.base.ImageViewerActivity2;
import com.example.ashish.filemanager.Viewer.Image_Viewer.crop.ImageCropActivity;
import com.example.ashish.filemanager.db.RecentDbHelper;
import com.example.ashish.filemanager.details.ImageInfoSheet;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageViewerActivity extends ImageViewerActivity2 implements View.OnClickListener
{
    private GestureImageView imageView;
     LinearLayout menuBottomLayout;
     RelativeLayout menuTopLayout, moreLayout, setAsLayout, sentLayout, deleteLayout, cropLayout;
     TextView folderNameText;
     ImageView backButton, infoButton;
     /**
      * MediaStore row id, set in onCreate only in id mode. In path mode it keeps its default 0,
      * which the crop action reads as path mode.
      */
     long mediaId;
    /**
     * Base for content Uris: the image Uri is this plus "/" plus mediaId.
     */
    Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
     /**
      * Set to this activity in onCreate and used to start the set-as and share choosers.
      */
     Context context;
     /**
      * File path, set in onCreate only in path mode. The path-mode set-as and share branches build
      * a File from it.
      */
     String path;
     ViewPager pager;
    /**
     * Deletes one file or directory off the UI thread. doInBackground deletes and publishes one
     * progress update, whose handler shows the toast. onPostExecute then dismisses the
     * confirmation dialog and finishes the activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteFileTask extends AsyncTask
    {
        Context    context;
        File       file;
        /**
         * Read by showResultToast. It is set by deleteFile and also by the scan callback, which
         * sets it true whenever a scan completes.
         */
        Boolean deleted = false;
        Dialog     dialog;

        DeleteFileTask( Context context, File file, Dialog dialog)
        {
            this.context = context;
            this.file = file;
            this.dialog = dialog;
        }

        /**
         * Asks the media scanner to rescan the path so the media database sees the change. The
         * completion callback sets deleted to true whatever the scan found.
         */
        private void scanFile( File file) {
            MediaScannerConnection.scanFile(ImageViewerActivity.this.getApplicationContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    DeleteFileTask.this.deleted = true;
                }
            });
        }

         /**
          * Called from onPostExecute. Each step has its own try, so a failed dismiss does not stop
          * the activity from finishing.
          */
         protected void dismissAndFinish( String result)
        {
            super.onPostExecute(result);
            try
            {
                dialog.dismiss();
            } catch (Exception e){

            }
            try
            {
                ImageViewerActivity.this.finish();
            } catch (Exception e){

            }
        }

        protected void showResultToast(String... values)
        {
            String message;
            // Runs from onProgressUpdate after deleteFile's publishProgress, so the text reflects
            // deleted at that moment.
            if (this.deleted)
            {
                message = "Delete Sucessfully";
            }
            else
            {
                message = "Fail";
            }
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        }

        protected String deleteFile(String... params)
        {
            // Builds a fresh File from the field's string form. The params are not used.
            File file = new File(String.valueOf(this.file));
            // Paths under /storage/emulated/0/ (primary shared storage) are deleted directly
            // through File. Any other path goes through StorageHelper.deleteWithMediaStore.
            if (file.getAbsolutePath().contains("/storage/emulated/0/"))
            {
                if (file.isDirectory())
                {
                    // deleteRecursively returns nothing, so success is judged by whether the
                    // directory still exists afterwards.
                    deleteRecursively(file.getAbsolutePath());
                    this.deleted = !file.exists();
                } else
                    {
                    this.deleted = file.delete();
                }
                // The scan runs even when the delete failed.
                scanFile(file);
                // If the deleted path is in the shared history, the whole history is cleared and
                // previousIndex reset. After a clear the size is 0, so the loop ends. A failed
                // delete leaves the history as it is.
                for (int i = 0; this.deleted && i < MainActivity.pathHistory.size(); i++)
                {
                    if (file.getAbsolutePath().equals(MainActivity.pathHistory.get(i)))
                    {
                        MainActivity.pathHistory.clear();
                        MainActivity.previousIndex = 0;
                    }
                }
            }
            else
            {
                // On success, the matching MediaStore Files row is also removed by its _data
                // column. deleted is then set true without rechecking the file.
                if (StorageHelper.deleteWithMediaStore(this.context, file))
                {
                    this.context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{file.getAbsolutePath()});
                    this.deleted = true;
                    // Same history reset as the direct branch. It needs no deleted check because
                    // it only runs after a successful delete.
                    for (int i = 0; i < MainActivity.pathHistory.size(); i++)
                    {
                        if (file.getAbsolutePath().equals(MainActivity.pathHistory.get(i)))
                        {
                            MainActivity.pathHistory.clear();
                            MainActivity.previousIndex = 0;
                        }
                    }
                }
            }
            // An empty progress update whose only purpose is to run showResultToast on the UI
            // thread before onPostExecute finishes the activity.
            publishProgress(new String[0]);
            // The task result is always null.
            return null;
        }

        /**
         * Depth-first delete: each child is recursed into first, then the children and the
         * directory itself are deleted and scanned in list order. Children come before the parent,
         * so the parent is empty when its turn comes. A child directory is deleted inside its own
         * call and tried again here; File.delete on a missing file returns false.
         */
        void deleteRecursively( String path)
        {
            File file = new File(path);
            ArrayList arrayList = new ArrayList();
            if (file.isDirectory())
            {
                if (file.exists())
                {
                    File[] listFiles = file.listFiles();
                    // listFiles returns null when the directory cannot be listed. Then nothing is
                    // deleted, not even the directory itself.
                    if (listFiles != null)
                    {
                        for (int i = 0; i < listFiles.length; i++)
                        {
                            deleteRecursively(listFiles[i].getPath());
                            arrayList.add(listFiles[i]);
                        }
                    }
                    else
                    {
                        return;
                    }
                }
                // Added last, so the directory is deleted after everything inside it.
                arrayList.add(file);
                Iterator it = arrayList.iterator();
                while (it.hasNext())
                {
                    File toDelete = (File) it.next();
                    toDelete.delete();
                    scanFile(toDelete);
                }
                return;
            }
            // Plain files are deleted and scanned directly.
            file.delete();
            scanFile(file);
        }

        @Override
        protected void onPreExecute()
        {
            Log.d("DELETE FILE PATH ", "========>>>>>>>" + this.file.getAbsolutePath());
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // The cast relies on execute being called with a String array, as the delete handler
            // does with new String[0].
            return deleteFile((String[]) objArr);
        }

        @Override
        protected void onProgressUpdate(Object[] objArr) {
            showResultToast((String[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // The cast holds because deleteFile always returns null.
            dismissAndFinish((String) obj);
        }
    }

    /**
     * Builds a VIEW intent for a regular file. The intent is typed by the MIME type of the file's
     * extension, points at a content Uri from the package's ".provider" FileProvider authority,
     * and grants read permission. It returns null for a directory or a missing file, and on any
     * exception.
     */
    public static Intent createViewIntent(File file, Context context)
    {
        try
        {
            if (file.isFile()) {
                Intent intent = new Intent("android.intent.action.VIEW");

                String name = file.getName();
                // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
                // whole name is used: "photo.jpg" gives "jpg" and "README" gives "README".
                String extension = name.substring(name.lastIndexOf(".") + 1);
                String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                // getUriForFile throws if the file lies outside the provider's configured paths.
                // The catch then makes the method return null.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider",file), mimeTypeFromExtension);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the clicked view's id against each action in turn. The ids differ, so at most one
     * branch runs per click.
     */
    @Override
    public void onClick( View v)
    {
        com.example.ashish.filemanager.dialog.DeleteProgressDialog dialog;
        if (v.getId() == R.id.miv_imageviewr_back)
        {
            finish();
        }
        if (v.getId() == R.id.mrl_imageviewr_more)
        {
            showMoveCopyDialog();
        }
        if (v.getId() == R.id.mrl_imageviewr_set_as)
        {
            Intent setAsIntent;
            // Id mode passes the image's content Uri straight to the ATTACH_DATA chooser.
            if( getIntent().getIntExtra( "id_or_path", 0) == 0)
            {
                String imageUri = (this.mediaUri.toString() + "/") + this.mediaId;
                setAsIntent = new Intent("android.intent.action.ATTACH_DATA");
                setAsIntent.addCategory("android.intent.category.DEFAULT");
                setAsIntent.setDataAndType(Uri.parse(imageUri), "image/*");
                setAsIntent.putExtra("mimeType", "image/*");
                startActivity(Intent.createChooser(setAsIntent, "Set as:"));
            } else
                {
                File file = new File(path);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = createViewIntent(file, context);
                    if (intent != null) {
                        // Reuses the VIEW intent and only changes its action, keeping its content
                        // Uri, MIME type and read grant.
                        intent.setAction("android.intent.action.ATTACH_DATA");
                        intent.addCategory("android.intent.category.DEFAULT");
                        if (file.exists()) {
                            context.startActivity(Intent.createChooser(intent, "Set as:"));
                        }
                    }
                } else {
                    setAsIntent = new Intent("android.intent.action.ATTACH_DATA");
                    setAsIntent.addCategory("android.intent.category.DEFAULT");
                    setAsIntent.setDataAndType(Uri.fromFile(file), "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    if (file.exists()) {
                        context.startActivity(Intent.createChooser(setAsIntent, "Set as:"));
                    }
                }
            }
        }

        if (v.getId() == R.id.mrl_imageviewr_sent)
        {
            if( getIntent().getIntExtra( "id_or_path", 0) == 0)
            {
                    Intent shareIntent = new Intent( Intent.ACTION_SEND);

                    String imageUri = (this.mediaUri.toString() + "/") + this.mediaId;
                    Uri uri = Uri.parse(imageUri);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra( Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(shareIntent, "Share image using");
                    startActivity(chooser);
            } else
                {
                File file = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent send = new Intent("android.intent.action.SEND");
                    String name = file.getName();
                    String extension = name.substring(name.lastIndexOf(".") + 1);
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    send.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this.context, context.getApplicationContext().getPackageName()+".provider", file));
                    send.setType(type);
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(send);
                } else {
                    Uri uri = Uri.fromFile(file);
                    Intent shareIntent = new Intent( Intent.ACTION_SEND);
                    shareIntent.putExtra( Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    if (file.exists()) {
                        Intent chooser = Intent.createChooser(shareIntent, "Set as:");
                        this.context.startActivity(chooser);
                    }
                }
            }
        }

        if (v.getId() == R.id.mrl_imageviewr_crop)
        {
            Intent intent = new Intent( getApplicationContext(), ImageCropActivity.class);

            // A mediaId of 0 is taken as path mode: the crop screen gets the original path extra.
            // Otherwise it gets the media id.
            if(mediaId == 0){
                intent.putExtra("id_or_path",1);
                intent.putExtra("path", getIntent().getStringExtra("path"));
            }else{
                intent.putExtra("Media_Id", mediaId);
                intent.putExtra("id_or_path",0);
            }
            startActivity(intent);
        }

        if( v.getId() == R.id.mrl_imageviewr_delete)
        {
            // The dialog only confirms. Deletion starts from onDelete, and cancel just dismisses
            // the dialog.
            dialog = new com.example.ashish.filemanager.dialog.DeleteProgressDialog(
                    new com.example.ashish.filemanager.dialog.DeleteProgressDialog.DeleteProgressListener() {
                        @Override
                        public void onCancel(View view, Dialog dialog, TextView textView, AVLoadingIndicatorView aVLoadingIndicatorView) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDelete (View view, Dialog dialog, TextView textView, AVLoadingIndicatorView aVLoadingIndicatorView)
                        {
                            // Removes the recents (RecentDbHelper) row for mediaId before the file lookup. It
                            // runs even if the lookup below finds no path.
                            ImageViewerActivity.this.deleteRecentEntry();
                            DeleteFileTask task;
                            if( getIntent().getIntExtra( "id_or_path", 0) == 0)
                            {
                                // Reloads the id and resolves it to a file path through
                                // MediaStore. If no path is found, the handler returns without
                                // deleting and leaves the dialog shown.
                                mediaId = getIntent().getLongExtra("id", 0);
                                String selectedImage = mediaUri +"/"+ mediaId;
                                String path = getPathFromUri(getApplicationContext(), Uri.parse(selectedImage) );
                                if( path == null)
                                {
                                    return;
                                }
                                // The task receives the confirmation dialog so it can dismiss it
                                // once the delete finishes.
                                task = new DeleteFileTask(getApplicationContext(), new File(path), dialog);
                            } else
                                {
                                String path = getIntent().getStringExtra("path");
                                if( path == null)
                                {
                                    return;
                                }
                                task = new DeleteFileTask(getApplicationContext(), new File(path), dialog);
                            }
                            // Executing with a String array matches the cast in doInBackground.
                            task.execute(new String[0]);
                        }
                    });
            dialog.show( getSupportFragmentManager(), "");
        }

        if (v.getId() == R.id.miv_imageviewr_info)
        {
            showFileInfo();
        }
    }

    /**
     * Queries the DATA column for the Uri and returns the first row's value. It returns null when
     * the query matches no row, and the finally block closes the cursor.
     */
    public static String getPathFromUri( Context context, Uri uri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query( uri, proj, null, null, null);
            int column_index = 0;
            if( cursor != null)
            {
                column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA);
            }
            try
            {
                assert cursor != null;
                // The result of moveToFirst is ignored. On an empty cursor, getString throws
                // CursorIndexOutOfBoundsException, which the catch turns into null.
                cursor.moveToFirst();
                return cursor.getString( column_index);
            } catch( CursorIndexOutOfBoundsException e)
            {
                return null;
            }
        } finally
        {
            if( cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Passes the image identity to ImageInfoSheet. Id mode sends the id narrowed to int by the
     * cast, with idOrPath 0. Path mode sends the path with idOrPath 1.
     */
    private void showFileInfo()
    {
        ImageInfoSheet bottomSheetFragment = ImageInfoSheet.newInstance();

        Bundle arguments = new Bundle();
        if( getIntent().getIntExtra( "id_or_path", 0) == 0)
        {
            mediaId = getIntent().getLongExtra("id", 0);
            arguments.putInt( "id", ( int) mediaId);
            arguments.putInt( "idOrPath", 0);
        } else
            {
            arguments.putString( "path", getIntent().getStringExtra("path"));
            arguments.putInt( "idOrPath", 1);
        }

        bottomSheetFragment.setArguments( arguments);
        try
        {
            // show can throw once the activity state is saved. The failure is ignored and no sheet
            // appears.
            bottomSheetFragment.show( getSupportFragmentManager(),"jojo");
        } catch( Exception e)
        {
        }
    }

    /**
     * Removes the recents row keyed by the string form of mediaId. In path mode mediaId is still
     * 0, so the key is "0". Errors are ignored.
     */
    public void deleteRecentEntry()
    {
        try
        {
            RecentDbHelper recentDb = new RecentDbHelper(getApplicationContext());

            recentDb.open();
            recentDb.deleteRecent(String.valueOf(mediaId));
        }catch( Exception ignored)
        {
        }
    }

    /**
     * Offers Move (position 0) or Copy (any other position) and records the choice in
     * MainActivity's shared state. The history is replaced by this image's single path, and
     * previousIndex is set to 1 for move or 2 for copy.
     */
    public void showMoveCopyDialog()
    {
        com.example.ashish.filemanager.details.BottomListSheet moveCopy = com.example.ashish.filemanager.details.BottomListSheet.newInstance( "Ashish", new String[]{ "Move", "Copy"});

        try
        {
            moveCopy.show( getSupportFragmentManager(),"dialog");
        } catch( Exception ignored)
        {

        }
        moveCopy.setListener( new com.example.ashish.filemanager.details.BottomListSheet.ItemSelectListener() {
            @Override
            public void onItemSelected( int position)
            {
                if( getIntent().getIntExtra( "id_or_path", 0) == 0)
                {
                    mediaId = getIntent().getLongExtra("id", 0);
                    String selectedImage = mediaUri +"/"+ mediaId;
                    // Id mode resolves the file path through MediaStore. The result goes into the
                    // history even if it is null.
                    String path = getPathFromUri(getApplicationContext(), Uri.parse(selectedImage) );
                    if( position != 0)
                    {
                        MainActivity.pathHistory.clear();
                        MainActivity.pathHistory.add(path);
                        if( MainActivity.pathHistory.size() == 0)
                        {
                            return;
                        }
                        // 2 marks a copy of the single path just stored. The move branch below
                        // uses 1.
                        MainActivity.previousIndex = 2;
                        Toast.makeText( getApplicationContext(), "Copy", Toast.LENGTH_LONG).show();
                        return;
                    }
                        MainActivity.pathHistory.clear();
                        MainActivity.pathHistory.add(path);
                        if (MainActivity.pathHistory.size() == 0)
                        {
                            return;
                        }
                        MainActivity.previousIndex = 1;
                        Toast.makeText( getApplicationContext(), "Move", Toast.LENGTH_LONG).show();
                }
                else
                    {
                    String path = getIntent().getStringExtra("path");
                    if( position != 0)
                    {
                        MainActivity.pathHistory.clear();
                        MainActivity.pathHistory.add(path);
                        if (MainActivity.pathHistory.size() == 0)
                        {
                            return;
                        }
                        MainActivity.previousIndex = 2;
                        Toast.makeText( getApplicationContext(), "Copy", Toast.LENGTH_LONG).show();
                        return;
                        }
                    MainActivity.pathHistory.clear();
                    MainActivity.pathHistory.add(path);
                    if (MainActivity.pathHistory.size() == 0){
                        return;
                    }
                    MainActivity.previousIndex = 1;
                    Toast.makeText( getApplicationContext(), "Move", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Inflates the pager-screen layout but hides the pager, folder name and status text, and shows
     * a single GestureImageView instead. It wires all seven menu views to onClick. It then loads
     * the image with Glide, from the content Uri in id mode or from the path in path mode.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.imageviewr_image_pager_screen);
        context = this;
        this.menuTopLayout = (RelativeLayout) findViewById(R.id.imageviewr_menu_top_ly);
        this.menuBottomLayout = (LinearLayout) findViewById(R.id.imageviewr_menu_bottom_ly);
        this.folderNameText = (TextView) findViewById(R.id.mtv_folder_name);
        this.backButton = (ImageView) findViewById(R.id.miv_imageviewr_back);
        this.moreLayout = (RelativeLayout) findViewById(R.id.mrl_imageviewr_more);
        this.setAsLayout = (RelativeLayout) findViewById(R.id.mrl_imageviewr_set_as);
        this.sentLayout = (RelativeLayout) findViewById(R.id.mrl_imageviewr_sent);
        this.deleteLayout = (RelativeLayout) findViewById(R.id.mrl_imageviewr_delete);
        this.infoButton = (ImageView) findViewById(R.id.miv_imageviewr_info);
        this.cropLayout = (RelativeLayout) findViewById(R.id.mrl_imageviewr_crop);

        this.backButton.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
        this.setAsLayout.setOnClickListener(this);
        this.sentLayout.setOnClickListener(this);
        this.deleteLayout.setOnClickListener(this);
        this.infoButton.setOnClickListener(this);
        this.cropLayout.setOnClickListener(this);
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setVisibility(View.GONE);
        findViewById(R.id.mtv_folder_name).setVisibility(View.GONE);
        findViewById(R.id.mtv_imageviewr_current_status).setVisibility(View.GONE);
        this.imageView = (GestureImageView) findViewById(R.id.image_viewer);
        this.imageView.setVisibility(View.VISIBLE);
        // Zoom goes up to 6x, and a double tap zooms to 3x. Rotation is enabled with the library's
        // rotation restriction turned on.
        this.imageView.getController().getSettings().setMaxZoom(6.0f).setDoubleTapZoom(3.0f).setRotationEnabled(true).setRestrictRotation(true);
        if( getIntent().getIntExtra( "id_or_path", 0) == 0)
        {
            this.mediaId = getIntent().getLongExtra("id", 0);
            String selectedImage = this.mediaUri + "/" + this.mediaId;
            try
            {
                // Exceptions from starting the load are ignored, which leaves the view empty.
                Glide.with( getApplicationContext()).load( selectedImage).into( this.imageView);
            } catch( Exception ignored)
            {
            }
        } else {
            this.path = getIntent().getStringExtra("path");
            try
            {
                Glide.with( getApplicationContext()).load( this.path).into( this.imageView);
            }catch( Exception ignored)
            {
            }
        }
    }
}
