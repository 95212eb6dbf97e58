/*
 * Shows hidden images in a swipeable pager and lets the user unhide or permanently delete the one
 * on screen. The path list and the start index come from the intent's "HideImages" and "position"
 * extras, and currentPosition follows page changes. Unhiding looks up the stored path by file name
 * and moves the file back to that folder, or to the storage root when no path is stored. Deleting
 * removes the record, the file and its media store entry. Either way, the path then leaves the
 * list, the adapter is rebuilt and an empty list finishes the activity.
 */
package com.example.ashish.filemanager.safe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.Viewer.Image_Viewer.base.ImageViewerActivity2;
import com.example.ashish.filemanager.db.MediaDbHelper;
import com.example.ashish.filemanager.dialog.DeleteProgressDialog;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

public class safe_ImageViewr extends ImageViewerActivity2
{
    ViewPager pager ;

    RelativeLayout unhideButton ;
    RelativeLayout deleteButton ;
    ImageView backButton  ;


    /**
     * Replaced in onCreate by the intent's list; both buttons remove entries from it.
     */
    ArrayList<String> hiddenPaths = new ArrayList<>();
    ImagePagerAdapter adapter ;
    /**
     * Index into hiddenPaths of the page on screen; both buttons act on it.
     */
    int currentPosition = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.safe_imageviewr);

        pager = (ViewPager)findViewById(R.id.pager);

        unhideButton = (RelativeLayout)findViewById(R.id.mrl_imageviewr_unhide);
        deleteButton = (RelativeLayout)findViewById(R.id.mrl_imageviewr_delete);
        backButton = (ImageView)findViewById(R.id.miv_imageviewr_back);


        // This must be the same list that the adapter pages over, because the buttons index it
        // with currentPosition.
        hiddenPaths = getIntent().getStringArrayListExtra("HideImages");

        adapter =  new ImagePagerAdapter(getApplicationContext(),pager,getSettings(),hiddenPaths);
        pager.setAdapter(adapter);


        currentPosition = getIntent().getIntExtra("position",0);
        pager.setCurrentItem(currentPosition);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });


        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(safe_ImageViewr.this);
                progressDialog.setMessage("Unhiding photos... ");
                progressDialog.show();

                final File imageFile = new File(hiddenPaths.get(currentPosition));
                MediaDbHelper mediaDbHelper = new MediaDbHelper(getApplicationContext());
                mediaDbHelper.open();
                // The stored path is looked up by the hidden file's name alone.
                String path = mediaDbHelper.getImagePath(imageFile.getName());
                String unHiddenDir = null ;


                // Restore to the original folder if it was recorded, else to the storage root
                if(TextUtils.isEmpty(path))
                {
                    unHiddenDir = Environment.getExternalStorageDirectory().getPath();
                }

                else
                {
                    File file = new File(path);
                    unHiddenDir = file.getParent();
                }


                // The target folder is created first so the rename or copy below has somewhere to
                // go.
                createDirectory(unHiddenDir);


                // The restored file keeps its hidden-folder name; only the folder comes from the
                // stored path.
                File newFile = new File(unHiddenDir + "/" + imageFile.getName());
                if (imageFile.renameTo(newFile))
                {
                    // After a successful rename, a row is inserted with the new path and the
                    // file's last-modified time in milliseconds as DATE_TAKEN, then the record is
                    // dropped.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    mediaDbHelper.deleteImage(imageFile.getName());
                }
                else
                {
                    File folder = new File(unHiddenDir);
                    // When the rename fails, StorageHelper copies the file into the folder; only
                    // if that reports success are the old media store entry, the record and the
                    // hidden file removed.
                    if (StorageHelper.copyToFolder(getApplicationContext(),imageFile, folder))
                    {
                        removeFromMediaStore(imageFile);
                        mediaDbHelper.deleteImage(imageFile.getName());
                        imageFile.delete();
                    }
                }


                // The entry is removed before the clamp, so currentPosition is compared with the
                // new size.
                hiddenPaths.remove(currentPosition);
                currentPosition = Math.min(currentPosition, hiddenPaths.size() - 1); // the last one went: show the one before

                // finish does not stop this method, so the adapter rebuild below still runs on the
                // empty list.
                if (hiddenPaths.size() == 0)
                {
                    finish();
                }
                // A fresh adapter is set instead of notifying the old one, so the pager reloads
                // around the shortened list.
                adapter = new ImagePagerAdapter(getApplicationContext(), pager, getSettings(), hiddenPaths);
                pager.setAdapter(adapter);
                pager.setCurrentItem(currentPosition);


                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is deleted until the dialog calls onDelete; onCancel only closes the
                // dialog.
                new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                    @Override
                    public void onDelete(View v, final Dialog dialog, TextView totalFiles, AVLoadingIndicatorView deleteProgress) {

                        final File imageFile = new File(hiddenPaths.get(currentPosition));

                        MediaDbHelper mediaDbHelper = new MediaDbHelper(getApplicationContext());
                        mediaDbHelper.open();
                        // The record is removed before the file, and this helper is closed right
                        // after.
                        mediaDbHelper.deleteImage(imageFile.getName());
                        mediaDbHelper.close();

                        imageFile.delete();

                        // The scanner is asked about the path that was just deleted, and the uri
                        // it reports is passed to ContentResolver.delete; a failed delete is
                        // ignored.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                                try {
                                    getContentResolver().delete(uri, null, null);
                                }
                                catch (Exception e){

                                }

                            }
                        });


                        hiddenPaths.remove(currentPosition);
                        // With three images and index 1 deleted, min(1, 1) keeps index 1, so the
                        // next image takes its place; deleting index 2 of 3 gives min(2, 1) = 1,
                        // the previous image.
                        currentPosition = Math.min(currentPosition, hiddenPaths.size() - 1);

                        if (hiddenPaths.size() == 0) {
                            finish();
                        }
                        adapter = new ImagePagerAdapter(getApplicationContext(), pager, getSettings(), hiddenPaths);
                        pager.setAdapter(adapter);
                        pager.setCurrentItem(currentPosition);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }

                    }
                    @Override
                    public void onCancel(View v, Dialog dialog, TextView totalFiles, AVLoadingIndicatorView deleteProgress)
                    {

                        try
                        {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }

                }).show(getSupportFragmentManager(),"");


            }

        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Asks the scanner about the given path and passes whatever uri it reports to
     * ContentResolver.delete, from the scan callback.
     */
    private void removeFromMediaStore(File imageFile)
    {
        MediaScannerConnection.scanFile(this, new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                try { // the file is gone by the time of the scan, so the uri may be null
                getContentResolver().delete(uri, null, null);
                } catch (Exception ignored) { }
            }
        });
    }


    /**
     * Returns at once if the path is already a directory; otherwise mkdirs creates it with any
     * missing parents, and the outcome is only printed, so callers go on even when creation fails.
     */
    public void createDirectory(String path)
    {
        File file = new File(path) ;

        if(file.exists() && file.isDirectory())
        {
            return;
        }

        try
        {
            boolean dirCreated = file.mkdirs();
            if (dirCreated)
            {
                System.out.println("Directory created");
            }
            else
            {
                System.out.println("Directory is not created");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

}
