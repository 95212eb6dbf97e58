/*
 * Shows the images from MainActivity.imageFiles in a swipeable pager, starting at the index given
 * by the "ImageId" extra, with top and bottom menus that a tap toggles and a delay hides again.
 * The buttons build the current image's content Uri from the external images Uri and its id. They
 * then share the image, set it as something, crop it, show its info, store it for a move or copy
 * through MainActivity.pathHistory, or delete it. Deletion runs in DeleteTask, which removes the
 * file, drops its media row after a scan and rebuilds the adapter over the shortened list on the
 * main thread. The static ImagePagerAdapter.currentIndex and the field position carry the selected
 * page between the listeners, buttons and the task, so each place that changes the page sets both.
 * The static Uri helpers check whether a folder picked through request code 2 is an SD card root.
 */
package com.example.ashish.filemanager.Viewer.Image_Viewer.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.Image_Viewer.base.ImageViewerActivity2;
import com.example.ashish.filemanager.Viewer.Image_Viewer.crop.ImageCropActivity;
import com.example.ashish.filemanager.model.FileItem;
import com.example.ashish.filemanager.details.BottomListSheet;
import com.example.ashish.filemanager.details.ImageInfoSheet;
import com.example.ashish.filemanager.dialog.DeleteProgressDialog;
import com.example.ashish.filemanager.fragments.ImageGridFragment;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerActivity extends ImageViewerActivity2 implements View.OnClickListener,ImagePagerAdapter.ImageTapListener
{

    ImageView backButton,infoButton;
    RelativeLayout topMenu,moreButton,setAsButton,sendButton,deleteButton,cropButton;
    LinearLayout bottomMenu;
    @SuppressLint("StaticFieldLeak")
    public static TextView statusText;
    TextView folderNameText;

    /**
     * Resolves the file system path of a media content Uri.
     * @return the path, or null if the cursor has no row
     */
    public static String getDataPath(Context context,Uri contentUri)
    {
        Cursor cursor=null;
        try
        {
            // Only the DATA column is requested, which holds the file path of the media row.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Stays 0 when the query returns a null cursor.
            int column_index=0;
            if(cursor!=null){
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            }
            try {
                assert cursor != null;
                // On an empty cursor moveToFirst returns false and getString throws
                // CursorIndexOutOfBoundsException, which is turned into a null result below.
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
            catch (CursorIndexOutOfBoundsException e){
                return null;
            }
        }
        finally {
            // Runs on every exit path, including both returns above.
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * Written by ImagePagerAdapter.loadImage each time a page is bound.
     */
    static int lastBoundIndex;
    /**
     * Replaced in onCreate by a copy of MainActivity.imageFiles; the adapter then keeps its own
     * copy of this list.
     */
    ArrayList<FileItem> images = new ArrayList<>();
    /**
     * Starts true and is flipped by each tap and by the delayed hide, so it must match the menus'
     * actual visibility.
     */
    Boolean menuVisible = true;
    ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static void launchFolderPicker(Activity activity)
    {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        // Request code 2 is the one onActivityResult checks for.
        activity.startActivityForResult(intent, 2);

    }

    /**
     * Check Uri if it is the root of a removable SD card
     * @param uri a tree Uri picked by the user
     * @return a Boolean whether the Uri is the root of a non-primary external storage volume
     */
    public static  boolean isSdCardRoot(Uri uri)
    {
        // Example: a tree on the external storage provider whose document id is "ABCD-1234:"
        // passes all three checks; "primary:" fails the last check, and "ABCD-1234:DCIM" fails
        // isTreeRoot because a sub folder id has a path after the colon.
        return isExternalStorageDocument(uri) && isTreeRoot(uri) && !isPrimaryStorage(uri);
    }

    /**
     * Check Uri if it is on the primary (phone) storage
     * @param uri a tree Uri picked by the user
     * @return a Boolean whether the tree document id refers to the primary storage
     */
    public static boolean isPrimaryStorage(Uri uri)
    {
        // Uses contains, not equals, so any tree id with "primary" anywhere in it counts as
        // primary storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Check Uri if it is from the External Storage Documents Provider
     * @param uri a tree Uri picked by the user
     * @return a Boolean whether the Uri's authority is the external storage documents provider
     */
    public static boolean isExternalStorageDocument(Uri uri)
    {
        return ("com.android.externalstorage.documents").equals(uri.getAuthority());
    }

    /**
     * Check Uri if it points to the root of a storage volume
     * @param uri a tree Uri picked by the user
     * @return a Boolean whether the tree document id ends with the volume separator
     */
    private static boolean isTreeRoot(Uri uri)
    {
        String treeUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            treeUri = DocumentsContract.getTreeDocumentId(uri);
        }
        else
        {
            treeUri = null;
        }

        return treeUri.endsWith(":");

    }

        private void showInfo()
        {
        ImageInfoSheet dialog=ImageInfoSheet.newInstance();
        Bundle arguments=new Bundle();
        // Passes the current item's id (getId()) with idOrPath 0, the same pairing the crop screen
        // gets through id_or_path.
        arguments.putInt("id",images.get(ImagePagerAdapter.currentIndex).getId().intValue());
        arguments.putInt("idOrPath",0);
        dialog.setArguments(arguments);
        try {
            dialog.show(getSupportFragmentManager(),"jojo");
        }
        catch (Exception ignored)
        {

        }
    }

    // Toggles the menus; once shown they are hidden again after a delay.
    @Override
    public void onItemTap(int position)
    {
        // Keeps position equal to currentIndex, which is the value holders pass in; DeleteTask
        // relies on the two matching.
        this.position=position;
        menuVisible=!menuVisible;
        if (menuVisible){
            topMenu.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            // The menus hide after 2000 ms unless a tap hides them first, which removes this
            // pending hide.
            handler.postDelayed(hideMenus,2000);
        }
        else{
            try {
                handler.removeCallbacks(hideMenus);
            }
            catch (Exception ignored){}
            topMenu.setVisibility(View.INVISIBLE);
            bottomMenu.setVisibility(View.INVISIBLE);
        }
    }

    int position;
    // One handler and runnable, so a tap that hides the menus removes the pending hide.
    final Handler handler = new Handler();
    final Runnable hideMenus = createHideMenusRunnable();

    // Hides the menus if they are still shown.
    public Runnable createHideMenusRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (menuVisible){
                    menuVisible=!menuVisible;
                    topMenu.setVisibility(View.INVISIBLE);
                    bottomMenu.setVisibility(View.INVISIBLE);
                }
            }
        };
    }
    public void showMoveCopyDialog()
    {
        final String options[]=new String[]{"Move","Copy"};
        BottomListSheet bottomListSheet=BottomListSheet.newInstance("Robin",options);
        bottomListSheet.show(getSupportFragmentManager(),"dialog");
        bottomListSheet.setListener(new BottomListSheet.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Resolves the file path of the current image; getDataPath returns null when the
                // media row is not found.
                String imageUrl=contentUri.toString()+"/"+images.get(ImagePagerAdapter.currentIndex).getId();
                String path=getDataPath(getApplicationContext(),Uri.parse(imageUrl));
                if(position==0){
                    // Each branch leaves the path as the only entry of pathHistory and marks the
                    // operation in previousIndex, 1 for Move and 2 for Copy; DeleteTask resets
                    // previousIndex to 0 if that file is deleted.
                    MainActivity.pathHistory.clear();
                    MainActivity.pathHistory.add(path);
                    if(MainActivity.pathHistory.size()==0)
                        return;
                    MainActivity.previousIndex=1;
                    Toast.makeText(getApplicationContext(),"Move",Toast.LENGTH_LONG).show();
                }
                else {
                    MainActivity.pathHistory.clear();
                    MainActivity.pathHistory.add(path);
                    if(MainActivity.pathHistory.size()==0)
                        return;
                    MainActivity.previousIndex=2;
                    Toast.makeText(getApplicationContext(),"Copy",Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only handles results for request code 2 from launchFolderPicker; a cancelled picker
        // gives a non-OK result and is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (returnedIntent != null) {
                Uri treeUri = returnedIntent.getData();

                if (isSdCardRoot(returnedIntent.getData()))
                {
                    StorageHelper.saveSdCardUri(getApplicationContext(), treeUri);
                    // Persists the read and write grants so the tree stays accessible after the
                    // app restarts.
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Toast.makeText(this, R.string.got_permission_wr_sdcard, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                    // Reopens the picker, so the user is asked again until a root is chosen or the
                    // picker is cancelled.
                    launchFolderPicker(this);
                }
            }
        }
    }
    @Override
    public void onClick(View view)
    {
        if(view.getId()==R.id.miv_imageviewr_back)
            finish();
        if(view.getId()==R.id.mrl_imageviewr_more){
            showMoveCopyDialog();
        }
        if(view.getId()==R.id.mrl_imageviewr_set_as)
        {
            // Content Uri of the current image: the external images Uri, "/", then the item's id
            // value.
            String imageUrl=contentUri.toString()+"/"+images.get(ImagePagerAdapter.currentIndex).getId();
            // ACTION_ATTACH_DATA asks the chosen app to use the image for its own purpose, such as
            // a wallpaper or contact photo.
            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setAsIntent.setDataAndType(Uri.parse(imageUrl), "image/*");
            setAsIntent.putExtra("mimeType", "image/*");
            startActivity(Intent.createChooser(setAsIntent, "Set as:"));
        }
        if(view.getId()==R.id.mrl_imageviewr_sent)
        {
            Intent imageIntent=new Intent(Intent.ACTION_SEND);
            String imageUrl=contentUri.toString()+"/"+images.get(ImagePagerAdapter.currentIndex).getId();
            imageIntent.setType("image/jpeg");
            // Shares the content Uri rather than a file path.
            imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
            startActivity(Intent.createChooser(imageIntent, "Share image using"));
        }
        if(view.getId()==R.id.mrl_imageviewr_crop){
            Intent intent=new Intent(this,ImageCropActivity.class);
            // 0 goes with Media_Id holding the media id, the same pairing showInfo passes to the
            // info sheet.
            intent.putExtra("id_or_path",0);
            intent.putExtra("Media_Id",images.get(ImagePagerAdapter.currentIndex).getId());
            startActivity(intent);
        }
        if (view.getId()==R.id.mrl_imageviewr_delete)
        {
            StorageHelper.requestSdCardAccess(this);

            String imageUrl=contentUri.toString()+"/"+images.get(ImagePagerAdapter.currentIndex).getId();
            try{
                // Final so the dialog listener can capture it; the file is only deleted when the
                // user confirms.
                final String path=getDataPath(getApplicationContext(), Uri.parse(imageUrl));
                DeleteProgressDialog deleteProgressDialog=new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                    @Override
                    public void onDelete(View view, Dialog dialog, TextView title, AVLoadingIndicatorView progress) {
                        // Deletion runs off the main thread; the pager update happens in the
                        // task's onPostExecute.
                        new DeleteTask(getApplicationContext(),new File(path),dialog).execute();
                    }

                    @Override
                    public void onCancel(View view, Dialog dialog, TextView title, AVLoadingIndicatorView progress) {
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception ignored){

                        }
                    }
                });
                deleteProgressDialog.show(getSupportFragmentManager(),"");

            }
            catch (Exception ignored)
            {

            }
        }
        if(view.getId()==R.id.miv_imageviewr_info){
            showInfo();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewr_image_pager_screen);
        setInfoText(R.string.info_image_pager);

        topMenu=(RelativeLayout)findViewById(R.id.imageviewr_menu_top_ly);
        bottomMenu=(LinearLayout)findViewById(R.id.imageviewr_menu_bottom_ly);
        statusText=(TextView)findViewById(R.id.mtv_imageviewr_current_status);
        folderNameText=(TextView)findViewById(R.id.mtv_folder_name);
        backButton=(ImageView)findViewById(R.id.miv_imageviewr_back);
        moreButton=(RelativeLayout)findViewById(R.id.mrl_imageviewr_more);
        setAsButton=(RelativeLayout)findViewById(R.id.mrl_imageviewr_set_as);
        sendButton=(RelativeLayout)findViewById(R.id.mrl_imageviewr_sent);
        sendButton.setOnClickListener(this);
        deleteButton=(RelativeLayout)findViewById(R.id.mrl_imageviewr_delete);
        deleteButton.setOnClickListener(this);
        infoButton=(ImageView)findViewById(R.id.miv_imageviewr_info);
        infoButton.setOnClickListener(this);
        cropButton=(RelativeLayout)findViewById(R.id.mrl_imageviewr_crop);
        cropButton.setOnClickListener(this);
        setAsButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // A copy, so removing an item here does not change the shared list; DeleteTask trims both
        // lists separately.
        images=new ArrayList<>(MainActivity.imageFiles);
        // "ImageId" is an index into the list, not a media id; it defaults to 0 when the extra is
        // missing.
        position=getIntent().getIntExtra("ImageId",0);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter=new ImagePagerAdapter(this,viewPager,getSettings(),images);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
        try {
            // The page listener is only added below, so the counter, index and folder name for the
            // starting page are set by hand next.
            viewPager.setCurrentItem(position);
        }
        catch(Exception ignored)
        {}
        // Example: position 4 in a list of 10 images shows "5/10".
        statusText.setText((position+1)+"/"+images.size());
        // Reads the same extra again, so it holds the same value as position.
        ImagePagerAdapter.currentIndex=getIntent().getIntExtra("ImageId",0);
        folderNameText.setText((images.get(position)).getFolderName());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                statusText.setText((position+1)+"/"+images.size());
                // Keeps the static index and position equal, since buttons read one and DeleteTask
                // trims the shared list by the other.
                ImagePagerAdapter.currentIndex=position;
                ViewPagerActivity.this.position=position;
                folderNameText.setText((images.get(position)).getFolderName());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageGridFragment.needsReload=true;
    }


    /******************* Async Deletion **************************/
    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask<String,String ,String> {

        Context context;
        File file;
        Dialog dialog;
        DeleteTask(Context context,File file,Dialog dialog)
        {
            this.context=context;
            this.file=file;
            this.dialog=dialog;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread and returns null on success or "Fail", which
            // onPostExecute passes to onDeleted.
            return deleteFile(strings);
        }

        protected String deleteFile(String[] params) {
            File f=new File(String.valueOf(file));
            // Falls back to File.delete when StorageHelper.deleteFile returns false. If that fails
            // too, "Fail" is passed on and the image stays.
            if (!StorageHelper.deleteFile(getApplicationContext(),f) && !f.delete()){
                return "Fail";
            }
            // If the deleted file is the pending move or copy source, the pending operation is
            // cleared and previousIndex is reset to 0.
            for(int i=0;i<MainActivity.pathHistory.size();i++)
            {
                if(f.getAbsolutePath().equals(MainActivity.pathHistory.get(i)))
                {
                            MainActivity.pathHistory.clear();
                            MainActivity.previousIndex = 0;
                }
            }
            // Rescans the now-missing path, and the callback deletes the media row for the
            // returned Uri so the file no longer appears in media queries; a failure there is
            // swallowed.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.getAbsolutePath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            try {
                                getContentResolver().delete(uri,null,null);
                            }
                            catch (Exception ignored)
                            {
                            }
                        }
                    });
            publishProgress();

            return null;
        }

        protected void onDeleted(String error)
        {
            super.onPostExecute(error);
            // On failure the returned text is shown as a toast and both lists stay unchanged.
            if(error!=null){
                Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                try {
                    dialog.dismiss();
                }
                catch (Exception ignored){}
                return;
            }
            // The local list is trimmed at the pager's current index, the shared list at position,
            // which onCreate, onItemTap and the page listener keep equal to it.
            images.remove(ImagePagerAdapter.currentIndex);
            MainActivity.imageFiles.remove(position);
            // A new adapter is needed because ImagePagerAdapter copies the list in its
            // constructor, so the old adapter would still count the removed item.
            pagerAdapter=new ImagePagerAdapter(ViewPagerActivity.this,viewPager,getSettings(),images);
            viewPager.setAdapter(pagerAdapter);
            // Example: deleting index 3 of 5 images leaves 4 and stays on index 3, the next image;
            // deleting index 4 of 5 leaves 4 and moves to index 3, the new last image.
            if(images.size()>ImagePagerAdapter.currentIndex) {
                try {
                    viewPager.setCurrentItem(ImagePagerAdapter.currentIndex);
                }
                catch (Exception ignored){}
            }
            else
                viewPager.setCurrentItem(ImagePagerAdapter.currentIndex-1);
            pagerAdapter.notifyDataSetChanged();
            // A new adapter puts the pager on page 0 without telling the page listener, so a page
            // that stays 0 is not reported: the index, counter and folder name are set here.
            position=ImagePagerAdapter.currentIndex=viewPager.getCurrentItem();
            // Example: after deleting the last of 5 images, position is 3 and the counter reads
            // "4/4".
            statusText.setText((position+1)+"/"+images.size());
            if(!images.isEmpty()) folderNameText.setText(images.get(position).getFolderName());
            try {
                dialog.dismiss();
            }
            catch (Exception ignored){

            }
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, which is where onDeleted changes the pager
            // and text views.
            onDeleted(result);
        }
    }
}
