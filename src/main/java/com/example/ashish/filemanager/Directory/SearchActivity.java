/*
 * Shows a searchable list of storage entries, opens them by extension, and runs copy, move,
 * rename, delete and info jobs on them through AsyncTask subclasses. onCreate lists rootPath
 * through refreshList, which fills the shared fileItems list via listDirectory and toFileItem and
 * installs a new FileListAdapter over that same list. Submitting a query makes the adapter start a
 * SearchTask; its collectMatches walk fills a fresh map, which onPostExecute turns into both
 * fileItems and a new adapter. The clipboard lives in MainActivity's static pathHistory and
 * previousIndex: the popup's copy or cut fills them, the paste buttons hand pathHistory to
 * CopyTask or MoveTask, and onResume rebuilds button visibility from them. Each file task clears
 * copiedPaths and/or deletedPaths in onPreExecute, fills them in the background and passes them to
 * MediaScannerConnection, so MediaStore entries follow the file system.
 */
package com.example.ashish.filemanager.Directory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.balram.locker.view.LockActivity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.ImageViewerActivity;
import com.example.ashish.filemanager.model.FileInfo;
import com.example.ashish.filemanager.dialog.AudioPlayerDialog;
import com.example.ashish.filemanager.dialog.DeleteProgressDialog;
import com.example.ashish.filemanager.dialog.RarDialog;
import com.example.ashish.filemanager.dialog.RenameDialog;
import com.example.ashish.filemanager.dialog.ZipDialog;
import com.example.ashish.filemanager.preferences.ThemeHelper;
import com.example.ashish.filemanager.preferences.Theme_Activity;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.wang.avi.AVLoadingIndicatorView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the drawer rows wired in initMenuViews. The task classes are
 * inner, non-static classes, so they reach this activity's views, lists and counters directly
 * instead of through parameters.
 */
public class SearchActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    TextView menuTitleText, storageText, toolsText, homeText, internalStorageText, externalStorageText, themeText, passwordText, ftpText, rateText;
    ImageView homeIcon, internalStorageIcon, externalStorageIcon, themeIcon, passwordIcon, ftpIcon, rateIcon, menuCloseIcon;
    RelativeLayout titleLayout, backgroundLayout;
    LinearLayout homeLayout, internalStorageLayout, externalStorageLayout, themeLayout, passwordLayout, changePasswordLayout, rateLayout;
    StickySwitch passwordSwitch;

    private FlowingDrawer drawer;

    /**
     * Units used by FileInfoTask to choose between kb, mb and gb in the size text. Each division
     * by bytes() is integer division, so the shown count is truncated toward zero.
     */
    com.filesize.util.unit.SizeUnit kbUnit = com.filesize.util.unit.SizeUnit.KB;
    com.filesize.util.unit.SizeUnit mbUnit = com.filesize.util.unit.SizeUnit.MB;
    com.filesize.util.unit.SizeUnit gbUnit = com.filesize.util.unit.SizeUnit.GB;
    /**
     * Rows shown by the list, and read by position in the item click handler. refreshList passes
     * this very list to the adapter, so clearing that adapter's items in filter also empties this
     * list.
     */
    List<FileInfo> fileItems;
    MaterialSearchView searchView;
    /**
     * Map the running search walk writes into, keyed by nextResultKey in the order matches are
     * found. searchInBackground replaces it with a new HashMap at the start of each walk, so
     * results of different searches never share a map.
     */
    Map<Integer, FileInfo> searchResults;
    @SuppressLint("StaticFieldLeak")
    public static SearchActivity.FileListAdapter currentAdapter;
    ListView listView;
    TextView emptyText;
    /**
     * Folder the search walk starts from. onCreate sets the relative path "storage". The rename,
     * move and copy result steps later replace it with the launching intent's "storage" extra.
     */
    String rootPath;
    /**
     * Folder currently listed. It stays null until an entry is opened from the click handler.
     * onBackPressed, onResume, the paste buttons and the task result steps all read it.
     */
    String currentPath;
    /**
     * Counters filled by FileInfoTask.countFiles. They live on the activity rather than the task,
     * so computeSizeInBackground resets both before each count to drop values left by earlier
     * dialogs.
     */
    int folderCount = 0, fileCount = 0;
    /**
     * Next key for searchResults. It is only incremented during a search walk and reset to 0 when
     * the walk starts.
     */
    int nextResultKey = 0;
    AVLoadingIndicatorView progressView;
    ImageView copyButton;
    ImageView moveButton;
    /**
     * False while a DeleteTask runs: its onPreExecute sets it and showDeleteResult restores it.
     * onBackPressed does nothing while it is false, so the screen cannot be left mid-delete.
     */
    public Boolean isIdle = true;
    /**
     * Paths gathered by the running task for the media scanner. Copied or new paths are scanned so
     * MediaStore learns about them; deleted or old paths are scanned so their MediaStore rows can
     * be removed. The tasks clear these lists in onPreExecute before filling them.
     */
    List<String> copiedPaths = new ArrayList<String>();
    List<String> deletedPaths = new ArrayList<String>();
    /**
     * List adapter with one row per FileInfo. items is the list on screen. allItems is set only by
     * the map constructor, and filter restores rows from it when the query is empty.
     */
    public class FileListAdapter extends BaseAdapter {
        Context context;
        List<FileInfo> items;
        Map<Integer, FileInfo> allItems;


        /**
         * Keeps the caller's list rather than copying it, so with refreshList's fileItems the
         * adapter and the activity see one list. allItems stays null with this constructor.
         */
        FileListAdapter(Context context, List<FileInfo> items) {
            this.context = context;
            this.items = items;
        }

        FileListAdapter(SearchActivity searchActivity, Map<Integer, FileInfo> searchResults) {
            this.context = searchActivity;
            // items is a snapshot of the map values, and allItems is the map the search filled.
            // Each finished search installs a new adapter with its own map, so restoring on an
            // empty query shows the latest search's results.
            this.items = new ArrayList<FileInfo>(searchResults.values());
            this.allItems = searchResults;
        }

        public FileInfo getFileItem(int i) {
            return items.get(i);
        }

        /**
         * An empty query refills items from allItems and redraws. Any other query first empties
         * items, then starts a SearchTask on rootPath. The results arrive in a new adapter that
         * SearchTask installs, not in this one. Example: "Song" becomes "song" here, and
         * collectMatches compares it against lower-cased file names.
         */
        void filter(final String key) {
            final String queryStr = key.toLowerCase(Locale.getDefault());
            items.clear();
            if (queryStr.length() == 0) {
                items.addAll(allItems.values());
                notifyDataSetChanged();
            } else {
                File root = new File(rootPath);
                SearchTask searchTask = new SearchTask(queryStr, root);
                // execute runs onPreExecute on the UI thread, which shows the progress view and
                // clears fileItems, then runs the walk on a background thread.
                searchTask.execute(new String[0]);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getFileItem(i);

        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, so ids follow list order and change whenever the
            // content is rebuilt.
            return i;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // Rows are recycled. A view is inflated only when the list passes none to reuse, and
            // its children are cached in a ViewHolder tag so later calls skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.dir_listview_content, viewGroup, false);
                holder.icon = (ImageView) view.findViewById(R.id.img_folderr);
                holder.nameText = (TextView) view.findViewById(R.id.txt_name_folderr);
                holder.dateText = (TextView) view.findViewById(R.id.txt_datee);
                holder.container = (FrameLayout) view.findViewById(R.id.fl_vieww);
                holder.menuButton = (ImageView) view.findViewById(R.id.option_menu);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final FileInfo fileItem = getFileItem(position);
            // Both branches set a background, so a recycled row never keeps the colour of the item
            // it showed before.
            if (!fileItem.selected) {
                view.setBackgroundResource(R.color.white);
            } else {
                view.setBackgroundResource(R.color.black_20);
            }
            String temp = fileItem.getName();
            // Takes the extension from the last dot of the name. "song.mp3" gives ".mp3". With no
            // dot, lastIndexOf returns -1, substring throws, and the extension is empty.
            try {
                temp = temp.substring(temp.lastIndexOf("."));
            } catch (Exception e) {
                temp = "";
            }
            final String extension = temp;
            // Entries with the directory flag get the folder icon. The extension branch below may
            // still overwrite it if the file flag is also set.
            if (fileItem.isDirectory()) {
                // Glide loads the bundled folder image into the icon. An exception here is
                // ignored, leaving whatever image the recycled view held.
                try {
                    com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.folder_icon)).into(holder.icon);
                } catch (Exception e) {

                }
            }

            // Only entries with the file flag set get an icon chosen by extension.
            if (fileItem.isFile()) {
                try {
                    // Lowercased so ".MP3" and ".mp3" get the same icon, as in the click handler.
                    String type2 = extension.toLowerCase();
                    int docFileType = -1;
                    // Turns the extension into a type code with the same numbering as the click
                    // handler's switch: 0-1 audio, 2-14 documents, 15 zip, 16 rar, 17-24 video,
                    // 25-31 images, 32 apk, 33 vcf. Anything else keeps -1 and takes the default
                    // icon.
                    switch (type2) {
                        case ".mp3":
                            docFileType = 0;
                            break;
                        case ".wav":
                            docFileType = 1;
                            break;
                        case ".txt":
                            docFileType = 2;
                            break;
                        case ".pdf":
                            docFileType = 3;
                            break;
                        case ".docx":
                            docFileType = 4;
                            break;
                        case ".doc":
                            docFileType = 5;
                            break;
                        case ".xls":
                            docFileType = 6;
                            break;
                        case ".xlsx":
                            docFileType = 7;
                            break;
                        case ".ppt":
                            docFileType = 8;
                            break;
                        case ".pptx":
                            docFileType = 9;
                            break;
                        case ".html":
                            docFileType = 10;
                            break;
                        case ".xml":
                            docFileType = 11;
                            break;
                        case ".css":
                            docFileType = 12;
                            break;
                        case ".psd":
                            docFileType = 13;
                            break;
                        case ".svg":
                            docFileType = 14;
                            break;
                        case ".zip":
                            docFileType = 15;
                            break;
                        case ".rar":
                            docFileType = 16;
                            break;
                        case ".mp4":
                            docFileType = 17;
                            break;
                        case ".mkv":
                            docFileType = 18;
                            break;
                        case ".avi":
                            docFileType = 19;
                            break;
                        case ".flv":
                            docFileType = 20;
                            break;
                        case ".wmv":
                            docFileType = 21;
                            break;
                        case ".mov":
                            docFileType = 22;
                            break;
                        case ".3gp":
                            docFileType = 23;
                            break;
                        case ".divx":
                            docFileType = 24;
                            break;
                        case ".jpeg":
                            docFileType = 25;
                            break;
                        case ".png":
                            docFileType = 26;
                            break;
                        case ".gif":
                            docFileType = 27;
                            break;
                        case ".img":
                            docFileType = 28;
                            break;
                        case ".tiff":
                            docFileType = 29;
                            break;
                        case ".bmp":
                            docFileType = 30;
                            break;
                        case ".jpg":
                            docFileType = 31;
                            break;
                        case ".apk":
                            docFileType = 32;
                            break;
                        case ".vcf":
                            docFileType = 33;
                            break;
                    }
                    switch (docFileType) {
                        case 0:
                        case 1:
                            try {
                                // For audio, the embedded cover art is decoded and shown. When the
                                // file has none, getEmbeddedPicture returns null, data.length
                                // throws, and the catch loads the generic audio thumbnail instead.
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(fileItem.getPath());

                                byte[] data = mmr.getEmbeddedPicture();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                com.bumptech.glide.Glide.with(SearchActivity.this.getApplicationContext()).load(bitmap).into(holder.icon);
                            } catch (Exception e) {
                                com.bumptech.glide.Glide.with(SearchActivity.this.getApplicationContext()).load(Integer.valueOf(R.drawable.thumb_audio)).into(holder.icon);
                            }
                            break;
                        case 2:
                            holder.icon.setImageResource(R.drawable.ic_txt);
                            break;
                        case 3:
                            holder.icon.setImageResource(R.drawable.ic_pdf);
                            break;
                        case 4:
                        case 5:
                            holder.icon.setImageResource(R.drawable.ic_doc);
                            break;
                        case 6:
                        case 7:
                            holder.icon.setImageResource(R.drawable.ic_xls);
                            break;
                        case 8:
                        case 9:
                            holder.icon.setImageResource(R.drawable.ic_ppt);
                            break;
                        case 10:
                            holder.icon.setImageResource(R.drawable.ic_html);
                            break;
                        case 11:
                            holder.icon.setImageResource(R.drawable.ic_xml);
                            break;
                        case 12:
                            holder.icon.setImageResource(R.drawable.ic_css);
                            break;
                        case 13:
                            holder.icon.setImageResource(R.drawable.ic_psd);
                            break;
                        case 14:
                            holder.icon.setImageResource(R.drawable.ic_svg);
                            break;
                        case 15:
                            holder.icon.setImageResource(R.drawable.ic_zip);
                            break;
                        case 16:
                            holder.icon.setImageResource(R.drawable.ic_rar);
                            break;
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            // Video files hand their path straight to Glide, which produces the
                            // thumbnail from it. The image group below makes the same call and
                            // differs only in which extensions lead there.
                            com.bumptech.glide.Glide.with(SearchActivity.this.getApplicationContext()).load(fileItem.getPath()).into(holder.icon);
                            break;
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                            com.bumptech.glide.Glide.with(SearchActivity.this.getApplicationContext()).load(fileItem.getPath()).into(holder.icon);
                            break;
                        case 32:
                            try {
                                // For an APK, the archive's package info is read first. A null
                                // result for an archive the package manager cannot parse makes the
                                // next line throw, landing on the generic application icon. The
                                // icon shown comes from getApplicationIcon, which only finds
                                // installed packages, so an uninstalled package gets the
                                // install-now image.
                                PackageManager pm = view.getContext().getPackageManager();
                                PackageInfo info = pm.getPackageArchiveInfo(fileItem.getPath(),
                                        PackageManager.GET_META_DATA);
                                info.applicationInfo.loadIcon(pm);
                                try {
                                    Drawable appIcon = context.getPackageManager().getApplicationIcon(info.packageName);
                                    holder.icon.setImageDrawable(appIcon);
                                } catch (PackageManager.NameNotFoundException e) {
                                    com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.ic_installnow)).into(holder.icon);
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                holder.icon.setImageResource(R.drawable.ic_application);
                            }
                            break;
                        case 33:
                            holder.icon.setImageResource(R.drawable.ic_vcf);
                            break;
                        default:
                            holder.icon.setImageResource(R.drawable.ic_none_file);
                            break;
                    }
                } catch (Exception e) {
                }
            }
            // The second text line shows the item's full path, not its date.
            holder.nameText.setText(fileItem.getName());
            holder.dateText.setText(fileItem.getPath());

            // The overflow button opens a per-item menu. Every action works on the fileItem
            // captured when this row was bound, not on a later lookup by position.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(SearchActivity.this, v);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.popup_menu);
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.copy:
                                    // Copy replaces the clipboard with this single path and sets
                                    // previousIndex to 2, which shows the copy (paste) button. Cut
                                    // does the same with previousIndex 1 and the move button.
                                    // onResume reads these two values to restore the buttons.
                                    MainActivity.pathHistory.clear();
                                    MainActivity.pathHistory.add(fileItem.getPath());
                                    if (MainActivity.pathHistory.size() != 0) {
                                        MainActivity.previousIndex = 2;
                                    }
                                    if (MainActivity.previousIndex == 2) {
                                        moveButton.setVisibility(View.GONE);
                                        copyButton.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(getApplicationContext(), "copy", Toast.LENGTH_SHORT).show();
                                    return true;
                                case R.id.cut:
                                    MainActivity.pathHistory.clear();
                                    MainActivity.pathHistory.add(fileItem.getPath());
                                    if (MainActivity.pathHistory.size() != 0) {
                                        MainActivity.previousIndex = 1;
                                    }
                                    if (MainActivity.previousIndex == 1) {
                                        copyButton.setVisibility(View.GONE);
                                        moveButton.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(getApplicationContext(), "cut", Toast.LENGTH_SHORT).show();
                                    return true;
                                case R.id.rename:
                                    // StorageHelper.requestSdCardAccess is called before renaming,
                                    // as for delete below. copiedPaths is cleared here, and the
                                    // task's onPreExecute clears it again.
                                    StorageHelper.requestSdCardAccess(SearchActivity.this);
                                    copiedPaths.clear();
                                    // File-flagged items are renamed in place by RenameTask, which
                                    // keeps the extension. All other items go through
                                    // RenameCopyTask, which on primary storage copies the folder
                                    // to the new name and then deletes the old one.
                                    if (fileItem.isFile()) {
                                        final File file = new File(fileItem.getPath());
                                        RenameDialog renameDialog = new RenameDialog(new RenameDialog.RenameDialogListener() {
                                            @Override
                                            public void onRename(View view, Dialog dialog, String name) {
                                                RenameTask renameTask = new RenameTask(SearchActivity.this, view, dialog, name, fileItem, extension, file);
                                                renameTask.execute(new String[0]);

                                            }
                                        });
                                        Bundle bundle = new Bundle();
                                        String oldName;
                                        try {
                                            // File-flagged items are edited without their
                                            // extension, which RenameTask appends again.
                                            // "song.mp3" is shown as "song", and typing "tune"
                                            // gives "tune.mp3". A name without a dot is shown
                                            // whole.
                                            oldName = fileItem.getName().substring(0, fileItem.getName().lastIndexOf("."));

                                        } catch (Exception e) {
                                            oldName = fileItem.getName();
                                        }
                                        bundle.putString("DirectoryName", oldName);
                                        renameDialog.setArguments(bundle);
                                        try {
                                            // A DialogFragment show after the activity's state has
                                            // been saved can throw. The empty catch drops the
                                            // dialog instead of ending the app.
                                            renameDialog.show(getSupportFragmentManager(), "");
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        final File file = new File(fileItem.getPath());
                                        RenameDialog renameDialog = new RenameDialog(new RenameDialog.RenameDialogListener() {
                                            @Override
                                            public void onRename(View view, Dialog dialog, String name) {
                                                RenameCopyTask renameTask = new RenameCopyTask(SearchActivity.this, dialog, fileItem, file, name);
                                                renameTask.execute(new String[0]);
                                            }
                                        });
                                        Bundle bundle = new Bundle();
                                        bundle.putString("DirectoryName", fileItem.getName());
                                        renameDialog.setArguments(bundle);
                                        try {
                                            renameDialog.show(getSupportFragmentManager(), "");
                                        } catch (Exception e) {

                                        }
                                    }
                                    return true;
                                case R.id.delete:
                                    StorageHelper.requestSdCardAccess(SearchActivity.this);
                                    // Deletion starts only when the dialog's confirm callback
                                    // fires. DeleteTask receives the dialog's size text and
                                    // progress view so it can hide one and show the other while it
                                    // works.
                                    DeleteProgressDialog deleteProgressDialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                                        @Override
                                        public void onDelete(View view, Dialog dialog, TextView size, AVLoadingIndicatorView progress) {
                                            DeleteTask deleteTask = new DeleteTask(SearchActivity.this, fileItem, size, dialog, progress, view);
                                            deleteTask.execute(new String[0]);
                                        }

                                        @Override
                                        public void onCancel(View view, Dialog dialog, TextView size, AVLoadingIndicatorView progress) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                    deleteProgressDialog.show(getSupportFragmentManager(), "");


                                    return true;
                                case R.id.info:
                                    // FileInfoTask builds the info dialog in onPreExecute and
                                    // shows it only after sizes and counts are computed.
                                    FileInfoTask fileInfoTask = new FileInfoTask(SearchActivity.this, fileItem);
                                    fileInfoTask.execute(new String[0]);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    try {
                        // PopupMenu does not draw item icons by default. This reaches its private
                        // mPopup helper by reflection and calls setForceShowIcon(true). If any
                        // step fails, the menu is shown without icons and the method returns, so
                        // show runs exactly once on either path.
                        Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
                        mFieldPopup.setAccessible(true);
                        Object mPopupHelper = mFieldPopup.get(popup);
                        Method setForceIcons = mPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(mPopupHelper, true);
                    } catch (Exception e) {
                        popup.show();
                        return;
                    }
                    //displaying the popup
                    popup.show();
                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView icon;
            TextView nameText;
            TextView dateText;
            FrameLayout container;
            ImageView menuButton;
        }
    }

    /**
     * Lists the given path into fileItems, installs a new adapter over that same list, and toggles
     * the empty-folder text. Example: refreshList("/storage/emulated/0/Music") replaces whatever
     * the list showed, search results included.
     */
    private void refreshList(String currentPath) {
        fileItems.clear();
        fileItems.addAll(listDirectory(currentPath));
        try {
            currentAdapter = new FileListAdapter(SearchActivity.this, fileItems);
            listView.setAdapter(currentAdapter);

            if (fileItems.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * True only for a tree picked from the external storage provider that sits at a volume root
     * and is not primary storage. onActivityResult requires exactly this before saving SD card
     * access.
     */
    private boolean isSdCardTreeUri(Uri uri) {
        return isExternalStorageUri(uri) && isRootTreeUri(uri) && !isPrimaryStorageUri(uri);
    }

    /**
     * Check if Uri is pointing to a storage tree root.
     */
    private boolean isRootTreeUri(Uri uri) {
        // Tree ids from that provider have the form volume:relative-path, so "primary:" is a root
        // and "primary:Music" is not.
        String docId = null;
        if (Build.VERSION.SDK_INT >= 21) {
            docId = DocumentsContract.getTreeDocumentId(uri);
        }

        // Return true if docId ends with ":"
        return docId.endsWith(":");
    }

    /**
     * Reads the saved theme index from the "VALUES" preferences, using 0 when none is stored, and
     * applies it through ThemeHelper. The preferences object is also stored in MainActivity's
     * static field. onCreate calls this before setContentView, and onResume calls it on every
     * return.
     */
    public void applyTheme() {
        MainActivity.valuesPrefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        ThemeHelper.setAppTheme(this, MainActivity.valuesPrefs.getInt("THEME", 0));
    }

    /**
     * Binds every drawer row, colours it from MainActivity's static palette and typeface, and
     * registers this activity as the click listener. The external storage row is hidden when no
     * external path is known, which is why highlightMenuItem has a second, shorter index layout.
     */
    private void initMenuViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.na_background);
        backgroundLayout.setBackgroundColor(MainActivity.normalColor);

        //close drawer button
        menuCloseIcon = (ImageView) findViewById(R.id.na_menu_close);
        menuCloseIcon.setColorFilter(Color.WHITE);
        menuCloseIcon.setOnClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title);
        titleLayout.setBackgroundColor(MainActivity.primaryColor);

        menuTitleText = (TextView) findViewById(R.id.na_menu_title_text);
        menuTitleText.setTypeface(MainActivity.typeface);
        menuTitleText.setTextColor(Color.WHITE);

        storageText = (TextView) findViewById(R.id.na_menu_storage_text);
        storageText.setTypeface(MainActivity.typeface);
        storageText.setTextColor(MainActivity.highlightColor);
        toolsText = (TextView) findViewById(R.id.na_menu_tools_text);
        toolsText.setTypeface(MainActivity.typeface);
        toolsText.setTextColor(MainActivity.highlightColor);


        homeText = (TextView) findViewById(R.id.na_home_menu_text);
        homeText.setTypeface(MainActivity.typeface);
        homeText.setTextColor(MainActivity.highlightColor);
        internalStorageText = (TextView) findViewById(R.id.na_internal_storage_menu_text);
        internalStorageText.setTypeface(MainActivity.typeface);
        internalStorageText.setTextColor(MainActivity.highlightColor);
        externalStorageText = (TextView) findViewById(R.id.na_external_storage_menu_text);
        externalStorageText.setTypeface(MainActivity.typeface);
        externalStorageText.setTextColor(MainActivity.highlightColor);

        themeText = (TextView) findViewById(R.id.na_theme_menu_text);
        themeText.setTypeface(MainActivity.typeface);
        themeText.setTextColor(MainActivity.highlightColor);
        passwordText = (TextView) findViewById(R.id.na_password_menu_text);
        passwordText.setTypeface(MainActivity.typeface);
        passwordText.setTextColor(MainActivity.highlightColor);
        ftpText = (TextView) findViewById(R.id.na_ftp_menu_text);
        ftpText.setTypeface(MainActivity.typeface);
        ftpText.setTextColor(MainActivity.highlightColor);
        rateText = (TextView) findViewById(R.id.na_rateas_menu_text);
        rateText.setTypeface(MainActivity.typeface);
        rateText.setTextColor(MainActivity.highlightColor);

        homeIcon = (ImageView) findViewById(R.id.na_home_menu_img);
        homeIcon.setColorFilter(MainActivity.highlightColor);
        internalStorageIcon = (ImageView) findViewById(R.id.na_internal_storage_menu_img);
        internalStorageIcon.setColorFilter(MainActivity.highlightColor);
        externalStorageIcon = (ImageView) findViewById(R.id.na_external_storage_menu_img);
        externalStorageIcon.setColorFilter(MainActivity.highlightColor);
        themeIcon = (ImageView) findViewById(R.id.na_theme_menu_img);
        themeIcon.setImageResource(R.drawable.ic_theme);
        themeIcon.setColorFilter(MainActivity.highlightColor);
        passwordIcon = (ImageView) findViewById(R.id.na_password_menu_img);
        passwordIcon.setImageResource(R.drawable.ic_password);
        passwordIcon.setColorFilter(MainActivity.highlightColor);
        ftpIcon = (ImageView) findViewById(R.id.na_ftp_menu_img);
        ftpIcon.setImageResource(R.drawable.ic_change_password);
        ftpIcon.setColorFilter(MainActivity.highlightColor);
        rateIcon = (ImageView) findViewById(R.id.na_rateas_menu_img);
        rateIcon.setImageResource(R.drawable.ic_rate_as);
        rateIcon.setColorFilter(MainActivity.highlightColor);

        // home menu
        homeLayout = (LinearLayout) findViewById(R.id.na_menu_home);
        homeLayout.setOnClickListener(SearchActivity.this);

        // internal storage menu
        internalStorageLayout = (LinearLayout) findViewById(R.id.na_menu_internal_storage);
        internalStorageLayout.setOnClickListener(this);

        // external storage menu
        externalStorageLayout = (LinearLayout) findViewById(R.id.na_menu_external_storage);
        externalStorageLayout.setOnClickListener(this);
        if (MainActivity.externalStoragePath == null) {
            externalStorageLayout.setVisibility(View.GONE);
        }

        // theme menu
        themeLayout = (LinearLayout) findViewById(R.id.na_menu_theme);
        themeLayout.setOnClickListener(this);

        // password menu
        passwordLayout = (LinearLayout) findViewById(R.id.na_menu_password);
        passwordLayout.setOnClickListener(this);

        passwordSwitch = (StickySwitch) findViewById(R.id.na_password_menu_switch);
        // The switch does not flip itself here. It opens LockActivity with type 1 when a passcode
        // exists and 0 when not, and uses the same value as the request code. Its drawn position
        // is refreshed from isPasscodeSet each time the drawer opens.
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = 1;
                if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                    type = 1;
                } else {
                    type = 0;
                }
                Intent intent = new Intent(SearchActivity.this, LockActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, type);
            }
        });
        changePasswordLayout = (LinearLayout) findViewById(R.id.na_menu_change_password);
        changePasswordLayout.setOnClickListener(this);
        // The initial switch position, its colour and the visibility of the change-passcode row
        // all follow whether a passcode is set. onCreate's drawer listener repeats this block
        // whenever the drawer opens.
        try {
            if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));
                changePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                changePasswordLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        //rateas
        rateLayout = (LinearLayout) findViewById(R.id.na_menu_rate_as);
        rateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_menu:
                drawer.toggleMenu();
                break;
            case R.id.na_menu_home:
                MainActivity.selectedIndex = 0;
                finish();
                break;
            case R.id.na_menu_internal_storage:
                MainActivity.selectedIndex = 1;
                finish();
                break;
            case R.id.na_menu_external_storage:
                MainActivity.selectedIndex = 2;
                finish();
                break;
            case R.id.na_menu_theme:
                startActivity(new Intent(SearchActivity.this, Theme_Activity.class));
                break;
            case R.id.na_menu_password:
                // Row indices depend on whether the external row exists. With it, password is 4,
                // change passcode 5 and rate 6; without it, each is one lower. The else branches
                // pass false, because externalStoragePath is null there.
                if (MainActivity.externalStoragePath != null) {
                    highlightMenuItem(4, true);
                } else {
                    highlightMenuItem(3, MainActivity.externalStoragePath != null);
                }
                int type = 1;
                if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                    type = 1;
                } else {
                    type = 0;
                }
                Intent intent = new Intent(SearchActivity.this, LockActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, type);
                break;
            case R.id.na_menu_change_password:
                if (MainActivity.externalStoragePath != null) {
                    highlightMenuItem(5, true);
                } else {
                    highlightMenuItem(4, MainActivity.externalStoragePath != null);
                }
                // Type 2 opens LockActivity with the old-passcode prompt. Request code 2 is also
                // the code requestSdCardAccess uses, so a RESULT_OK return from here carrying data
                // reaches the SD card tree check in onActivityResult.
                Intent intent2 = new Intent(SearchActivity.this, LockActivity.class);
                intent2.putExtra("type", 2);
                intent2.putExtra("message", getString(R.string.enter_old_passcode));
                startActivityForResult(intent2, 2);
                break;
            case R.id.na_menu_rate_as:
                if (MainActivity.externalStoragePath != null) {
                    highlightMenuItem(6, true);
                } else {
                    highlightMenuItem(5, MainActivity.externalStoragePath != null);
                }

                break;
            case R.id.na_menu_close:
                drawer.toggleMenu();
                break;
        }
    }

    /**
     * Highlights one row and resets all the others. Rows 0 to 2 (0 and 1 without external storage)
     * also record selectedIndex and call drawer.closeMenu().
     */
    public void highlightMenuItem(int index, boolean external) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        // Keeps the accent colour's RGB and replaces its alpha with 0x12, which is 18 out of 255.
        // Example: an accent of 0xFF3F51B5 becomes 0x123F51B5, a faint tint behind the chosen row.
        int color = (typedValue.data & 0x00FFFFFF) | 0x12000000;

        if (external) {
            // With the external row present, indices run 0 to 6: home, internal, external, theme,
            // password, change passcode, rate. Every row other than index is reset to the normal
            // colour with a transparent background, so one row at most stays highlighted. An index
            // outside 0 to 6 highlights none.
            for (int i = 0; i <= 6; i++) {
                if (index == i) {
                    switch (index) {
                        case 0:
                            homeText.setTextColor(MainActivity.accentColor);
                            homeIcon.setColorFilter(MainActivity.accentColor);
                            homeLayout.setBackgroundColor(color);
                            MainActivity.selectedIndex = 0;
                            drawer.closeMenu();
                            break;

                        case 1:
                            internalStorageText.setTextColor(MainActivity.accentColor);
                            internalStorageIcon.setColorFilter(MainActivity.accentColor);
                            internalStorageLayout.setBackgroundColor(color);
                            MainActivity.selectedIndex = 1;
                            drawer.closeMenu();
                            break;

                        case 2:
                            externalStorageText.setTextColor(MainActivity.accentColor);
                            externalStorageIcon.setColorFilter(MainActivity.accentColor);
                            externalStorageLayout.setBackgroundColor(color);
                            MainActivity.selectedIndex = 2;
                            drawer.closeMenu();
                            break;

                        case 3:
                            themeText.setTextColor(MainActivity.accentColor);
                            themeIcon.setColorFilter(MainActivity.accentColor);
                            themeLayout.setBackgroundColor(color);
                            break;

                        case 4: {
                            passwordText.setTextColor(MainActivity.accentColor);
                            passwordIcon.setColorFilter(MainActivity.accentColor);
                            passwordLayout.setBackgroundColor(color);
                            break;
                        }
                        case 5: {
                            ftpText.setTextColor(MainActivity.accentColor);
                            ftpIcon.setColorFilter(MainActivity.accentColor);
                            changePasswordLayout.setBackgroundColor(color);
                            break;
                        }
                        case 6:
                            rateText.setTextColor(MainActivity.accentColor);
                            rateIcon.setColorFilter(MainActivity.accentColor);
                            rateLayout.setBackgroundColor(color);
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            homeText.setTextColor(MainActivity.highlightColor);
                            homeIcon.setColorFilter(MainActivity.highlightColor);
                            homeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;

                        case 1:
                            internalStorageText.setTextColor(MainActivity.highlightColor);
                            internalStorageIcon.setColorFilter(MainActivity.highlightColor);
                            internalStorageLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;

                        case 2:
                            externalStorageText.setTextColor(MainActivity.highlightColor);
                            externalStorageIcon.setColorFilter(MainActivity.highlightColor);
                            externalStorageLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;

                        case 3:
                            themeText.setTextColor(MainActivity.highlightColor);
                            themeIcon.setColorFilter(MainActivity.highlightColor);
                            themeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;

                        case 4: {
                            passwordText.setTextColor(MainActivity.highlightColor);
                            passwordIcon.setColorFilter(MainActivity.highlightColor);
                            passwordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        }
                        case 5: {
                            ftpText.setTextColor(MainActivity.highlightColor);
                            ftpIcon.setColorFilter(MainActivity.highlightColor);
                            changePasswordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        }
                        case 6:
                            rateText.setTextColor(MainActivity.highlightColor);
                            rateIcon.setColorFilter(MainActivity.highlightColor);
                            rateLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        } else {
            // without external storage the menu has no external entry, so the indices shift by one
            for (int i = 0; i < 6; i++) {
                // Here indices run 0 to 5: home, internal, theme, password, change passcode, rate.
                // The hidden external row is neither highlighted nor reset.
                if (index == i) {
                    switch (index) {
                        case 0:
                            homeText.setTextColor(MainActivity.accentColor);
                            homeIcon.setColorFilter(MainActivity.accentColor);
                            homeLayout.setBackgroundColor(color);
                            MainActivity.selectedIndex = 0;
                            drawer.closeMenu();
                            break;

                        case 1:
                            internalStorageText.setTextColor(MainActivity.accentColor);
                            internalStorageIcon.setColorFilter(MainActivity.accentColor);
                            internalStorageLayout.setBackgroundColor(color);
                            MainActivity.selectedIndex = 1;
                            drawer.closeMenu();
                            break;
                        case 2:
                            themeText.setTextColor(MainActivity.accentColor);
                            themeIcon.setColorFilter(MainActivity.accentColor);
                            themeLayout.setBackgroundColor(color);
                            break;

                        case 3: {
                            passwordText.setTextColor(MainActivity.accentColor);
                            passwordIcon.setColorFilter(MainActivity.accentColor);
                            passwordLayout.setBackgroundColor(color);
                            break;
                        }
                        case 4: {
                            ftpText.setTextColor(MainActivity.accentColor);
                            ftpIcon.setColorFilter(MainActivity.accentColor);
                            changePasswordLayout.setBackgroundColor(color);
                            break;
                        }
                        case 5:
                            rateText.setTextColor(MainActivity.accentColor);
                            rateIcon.setColorFilter(MainActivity.accentColor);
                            rateLayout.setBackgroundColor(color);
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            homeText.setTextColor(MainActivity.highlightColor);
                            homeIcon.setColorFilter(MainActivity.highlightColor);
                            homeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;

                        case 1:
                            internalStorageText.setTextColor(MainActivity.highlightColor);
                            internalStorageIcon.setColorFilter(MainActivity.highlightColor);
                            internalStorageLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            themeText.setTextColor(MainActivity.highlightColor);
                            themeIcon.setColorFilter(MainActivity.highlightColor);
                            themeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;

                        case 3: {
                            passwordText.setTextColor(MainActivity.highlightColor);
                            passwordIcon.setColorFilter(MainActivity.highlightColor);
                            passwordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        }
                        case 4: {
                            ftpText.setTextColor(MainActivity.highlightColor);
                            ftpIcon.setColorFilter(MainActivity.highlightColor);
                            changePasswordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        }
                        case 5:
                            rateText.setTextColor(MainActivity.highlightColor);
                            rateIcon.setColorFilter(MainActivity.highlightColor);
                            rateLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SearchTask extends AsyncTask {
        String query;
        File targetDirectory;
        Map<Integer, FileInfo> found;

        SearchTask(String query, File targetDirectory) {
            this.query = query;
            this.targetDirectory = targetDirectory;
        }

        /**
         * Background step. The String array passed to execute is not used, and null is returned
         * because the results travel in the found map.
         */
        protected String searchInBackground(String... strings) {
            // Reset on the walk's own thread: each walk fills a map of its own, which onPostExecute
            // hands to the list, so a later search can neither clear nor mix into it.
            nextResultKey = 0;
            found = searchResults = new HashMap<Integer, FileInfo>();
            collectMatches(query, targetDirectory);
            return null;
        }

        /**
         * Runs on the UI thread. fileItems and the new adapter's items are both copied from
         * found.values() with no change to the map in between, so they iterate in the same order
         * and the click handler's position lookup matches the rows shown. An empty map shows the
         * empty text.
         */
        protected void showSearchResults(String results) {
            super.onPostExecute(results);
            fileItems.clear();
            fileItems.addAll(found.values());
            currentAdapter = new FileListAdapter(SearchActivity.this, found);
            listView.setAdapter(currentAdapter);

            if (found.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            progressView.hide();
            progressView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSearchResults((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return searchInBackground((String[]) objects);
        }

        @Override
        protected void onPreExecute() {

            progressView.setVisibility(View.VISIBLE);
            progressView.show();
            // fileItems is cleared, so clicks between now and onPostExecute see an empty list. The
            // result keys and map are reset when the walk starts.
            fileItems.clear();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class FileInfoTask extends AsyncTask {
        Context context;
        FileInfo item;
        AlertDialog infoDialog;
        /**
         * folderTotal receives countFiles' return value; totalSize is the running sum of lengths
         * in bytes.
         */
        int folderTotal = 0;
        long totalSize = 0;
        TextView sizeText, nameText, pathText, countText;

        FileInfoTask(Context context, FileInfo item) {
            this.context = context;
            this.item = item;
        }

        /**
         * Recurses depth-first through dataDir, adding every entry's length to totalSize and
         * counting into the activity's folderCount and fileCount. The return value is the running
         * folderCount, so the top-level call returns the total for the whole tree. Example: a
         * folder holding two subfolders with one file each returns 2 and leaves fileCount at 2. An
         * unreadable folder, where listFiles is null, adds nothing.
         */
        public int countFiles(File dataDir) {
            File[] files = new File(dataDir.getAbsolutePath()).listFiles();
            if (files == null) return folderCount;
            for (File file : files) {
                if (file.isDirectory()) {
                    totalSize += file.length();
                    countFiles(file);
                    folderCount++;
                } else if (file.isFile()) {
                    totalSize += file.length();
                    fileCount++;
                }
            }
            return folderCount;
        }

        /**
         * For a file, the size text is its length in whole kb, switching to mb above 1024 kb and
         * to gb above 1024 mb. Example: a whole-kb count of 1024 stays "1024kb", while 1025 moves
         * to mb. For a directory-flagged item, the same rule is applied to the summed lengths,
         * starting with the folder entry's own length.
         */
        protected String computeSizeInBackground(String... strings) {
            File file = new File(item.getPath());
            if (file.isFile()) {
                // The casts to int truncate, so each branch compares and shows whole units only.
                if ((int) (file.length() / kbUnit.bytes()) > 1024) {
                    if ((int) (file.length() / mbUnit.bytes()) > 1024) {
                        sizeText.setText((int) (file.length() / gbUnit.bytes()) + "gb");
                    } else {
                        sizeText.setText((int) (file.length() / mbUnit.bytes()) + "mb");
                    }
                } else {
                    sizeText.setText((int) (file.length() / kbUnit.bytes()) + "kb");
                }
            }
            // These resets run before the directory count because folderCount and fileCount are
            // activity fields that keep earlier results. For a file item they stay 0, so the
            // dialog shows zero files.
            folderCount = 0;
            file.listFiles();
            fileCount = 0;
            totalSize = 0;
            if (item.isDirectory()) {
                File subFolder = new File(item.getPath());
                totalSize += subFolder.length();
                folderTotal = countFiles(subFolder);
                // Same unit choice as for a single file, applied to totalSize after countFiles has
                // walked the tree.
                if ((int) (totalSize / kbUnit.bytes()) > 1024) {
                    if ((int) (totalSize / mbUnit.bytes()) > 1024) {
                        sizeText.setText((int) (totalSize / gbUnit.bytes()) + "gb");
                    } else {
                        sizeText.setText((int) (totalSize / mbUnit.bytes()) + "mb");
                    }
                } else {
                    sizeText.setText((int) (totalSize / kbUnit.bytes()) + "kb");
                }
            }
            return null;
        }

        protected void showFileInfo(String params) {
            super.onPostExecute(params);
            progressView.hide();
            progressView.setVisibility(View.GONE);
            // folderTotal is the value countFiles returned. It stays 0 for items without the
            // directory flag, since only those are counted.
            countText.setText("Folder is" + " (" + folderTotal + ")" + " ,file is" + " (" + fileCount + ")");
            infoDialog.show();

        }

        /**
         * Runs on the UI thread, so the dialog and its views are created here for the later steps
         * to fill. The name row gets the item's name, and the row labelled Content later receives
         * the folder and file counts.
         */
        @Override
        protected void onPreExecute() {
            View convertView = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fragment_bottom_sheet, null);
            infoDialog = new AlertDialog.Builder(SearchActivity.this).create();
            infoDialog.setView(convertView);
            TextView nameKey, pathKey, sizeKey, countKey;
            nameKey = (TextView) convertView.findViewById(R.id.name);
            pathKey = (TextView) convertView.findViewById(R.id.path);
            sizeKey = (TextView) convertView.findViewById(R.id.size);
            countKey = (TextView) convertView.findViewById(R.id.resolution);
            pathKey.setText("Date" + " :-       ");
            countKey.setText("Content" + " :-      ");
            nameText = (TextView) convertView.findViewById(R.id.name_text);
            pathText = (TextView) convertView.findViewById(R.id.path_text);
            sizeText = (TextView) convertView.findViewById(R.id.size_text);
            countText = (TextView) convertView.findViewById(R.id.resolution_text);
            nameText.setText(item.getName());
            pathText.setText(item.getDateText());
            // Last-modified rows are hidden in this dialog. The path row is labelled "Date" and
            // filled with the item's date text.
            TextView lastModifyText = (TextView) convertView.findViewById(R.id.lmodify);
            lastModifyText.setVisibility(View.GONE);
            TextView lastModifyKey = (TextView) convertView.findViewById(R.id.lmodify_text);
            lastModifyKey.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return computeSizeInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFileInfo((String) o);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class RenameTask extends AsyncTask {
        Context context;
        View view;
        Dialog dialog;
        String name;
        FileInfo item;
        String extension;
        File file;
        /**
         * Set in the background step and read in the result step to choose between the new path
         * and "Fail".
         */
        Boolean succeeded = false;

        RenameTask(Context context, View view, Dialog dialog, String name, FileInfo item, String extension, File file) {
            this.context = context;
            this.view = view;
            this.dialog = dialog;
            this.name = name;
            this.item = item;
            this.extension = extension;
            this.file = file;
        }

        protected String renameInBackground(String... strings) {
            // pathHead is the path up to its last slash. Example: "/storage/emulated/0/a/song.mp3"
            // gives "/storage/emulated/0/a".
            String pathHead = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
            // getAbsolutePath on this bare name resolves it against the process working directory,
            // and that absolute form is appended to pathHead to build the rename target.
            File newFileName = new File(name + extension);
            // A plain File.renameTo is tried first. When it returns false,
            // StorageHelper.renameDocument is tried with the new bare name. succeeded records
            // whether either call worked.
            if (file.renameTo(new File(pathHead + newFileName.getAbsolutePath())) || StorageHelper.renameDocument(context, file, name + extension)) {
                succeeded = true;
            }
            // If the clipboard holds the old path, it is emptied and previousIndex reset. The
            // paste buttons are hidden through runOnUiThread because this method runs on a
            // background thread.
            for (int i = 0; i < MainActivity.pathHistory.size(); i++) {
                String path = MainActivity.pathHistory.get(i);
                if (path.equals(file.getAbsolutePath())) {
                    MainActivity.pathHistory.clear();
                    MainActivity.previousIndex = 0;
                    runOnUiThread(new Runnable() { public void run() {
                    copyButton.setVisibility(View.GONE);
                    moveButton.setVisibility(View.GONE);
                    }});
                }
            }
            // Scanning the old path after the rename yields its MediaStore uri, which is then
            // deleted. The catch covers a scan that reports no usable uri. The second scan
            // registers the new path.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    try {
                        getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {

                    }
                }
            });
            // Built the same way as the toast's path: parent folder, slash, new name and
            // extension.
            File rename = new File(file.getParent() + "/" + name + extension);
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{rename.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {

                }
            });


            return null;
        }

        /**
         * Clears the touch block, reports the new path or "Fail", reloads currentPath and
         * dismisses the rename dialog. When no folder has been opened yet, currentPath is null and
         * listDirectory returns an empty list.
         */
        protected void showRenameResult(String results) {
            super.onPostExecute(results);
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            if (succeeded) {
                Toast.makeText(context, "" + new File(file.getParent() + "/" + name + extension).getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
            }
            refreshList(currentPath);
            // From here on, rootPath comes from the launching intent's "storage" extra, so later
            // searches start there.
            rootPath = getIntent().getStringExtra("storage");
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }

        /**
         * Runs on the UI thread before the background step. It empties both path lists and sets
         * FLAG_NOT_TOUCHABLE, so the window ignores touches until showRenameResult clears the
         * flag.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            deletedPaths.clear();
            copiedPaths.clear();
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return renameInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showRenameResult((String) o);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask {
        Context context;
        FileInfo item;
        TextView sizeText = null;
        Dialog dialog;
        AVLoadingIndicatorView progressView;
        View view;
        Boolean deleted = false;
        Boolean removedCurrent = false;
        /**
         * Captured before deletion, since afterwards the path no longer exists to be asked whether
         * it was a folder.
         */
        Boolean isDirectory = false;

        DeleteTask(Context c, FileInfo p, TextView s, Dialog fullDialog, AVLoadingIndicatorView arv, View v) {
            this.context = c;
            this.sizeText = s;
            this.item = p;
            this.dialog = fullDialog;
            this.progressView = arv;
            this.view = v;

        }

        /**
         * A folder's tree paths are collected before deleting, because once the files are removed,
         * listFiles has nothing left to walk.
         */
        protected String deleteInBackground(String... strings) {
            File fileOrDirectory = new File(item.getPath());

            if (fileOrDirectory.isDirectory()) {
                isDirectory = true;
                addDeletedTreePaths(fileOrDirectory);
            }
            // Paths under primary storage are removed with java.io; any other path goes through
            // StorageHelper. The trailing slash means only entries inside primary storage match,
            // so "/storage/emulated/0" itself takes the StorageHelper branch.
            if (fileOrDirectory.getAbsolutePath().contains("/storage/emulated/0/")) {
                if (fileOrDirectory.isDirectory()) {
                    deleteRecursive(fileOrDirectory.getAbsolutePath());
                } else {
                    fileOrDirectory.delete();
                }
            } else {
                if (fileOrDirectory.isDirectory()) {
                    StorageHelper.deleteWithMediaStore(context, fileOrDirectory);
                } else {
                    StorageHelper.deleteFile(context, fileOrDirectory);
                }
            }

            // When the clipboard held this path, it is emptied, and removedCurrent lets
            // showDeleteResult hide the paste buttons on the UI thread.
            for (int i = 0; i < MainActivity.pathHistory.size(); i++) {
                String path = MainActivity.pathHistory.get(i);
                if (path.equals(fileOrDirectory.getAbsolutePath())) {
                    MainActivity.pathHistory.clear();
                    MainActivity.previousIndex = 0;
                    removedCurrent = true;
                }
            }
            String[] arrDeleted = new String[deletedPaths.size()];
            arrDeleted = deletedPaths.toArray(arrDeleted);
            // Each collected path is scanned and the returned MediaStore uri deleted, so removed
            // entries leave the media index. The catch covers scans that return no usable uri.
            MediaScannerConnection.scanFile(getApplicationContext(), arrDeleted, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {

                    }
                }
            });
            return null;
        }

        /**
         * Re-enables back navigation and touch input, hides the paste buttons if the clipboard was
         * emptied, and stops the progress view. It then refreshes the list and dismisses the
         * dialog unless the activity is finishing.
         */
        protected void showDeleteResult(String resultInfo) {
            isIdle = true;
            try {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }

            super.onPostExecute(resultInfo);
            if(removedCurrent){
                copyButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
            }
            progressView.hide();
            progressView.setVisibility(View.GONE);
            // A deleted directory is listed from its parent. A plain file refreshes currentPath.
            if (isDirectory) {
                File deletedDir = new File(item.getPath());
                // A folder that still exists after the attempt leaves the list as it was, with no
                // refresh.
                if(!deletedDir.exists()){
                    refreshList(deletedDir.getParent());
                }
            }else {
                refreshList(currentPath);
            }

            if (!isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        }

        /**
         * Deletes bottom-up. Each entry is recursed into before it is added to fileList, and the
         * folder itself is added last, so the loop deletes it after its contents; File.delete
         * removes only empty folders. An unreadable folder, where listFiles is null, returns
         * without deleting anything.
         */
        void deleteRecursive(String fileOrDirectoryPath) {
            File fileOrDirectory = new File(fileOrDirectoryPath);
            ArrayList<File> fileList = new ArrayList<File>();
            if (fileOrDirectory.isDirectory()) {
                if (fileOrDirectory.exists()) {
                    File[] files = fileOrDirectory.listFiles();
                    if (null == files) {
                        return;
                    }
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursive(files[i].getPath());
                        fileList.add(files[i]);
                    }
                }
                fileList.add(fileOrDirectory);
                for (File f : fileList) {
                    f.delete();
                }
            } else {
                fileOrDirectory.delete();
            }
        }

        @Override
        protected void onPreExecute() {
            deletedPaths.clear();
            isIdle = false;
            try {
                dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            dialog.setCancelable(false);
            sizeText.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return deleteInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDeleteResult((String) o);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class RenameCopyTask extends AsyncTask {
        Context context;
        Dialog dialog;
        FileInfo item;
        File file;
        Boolean succeeded = false;
        String name;
        String newParentPath;

        RenameCopyTask(Context context, Dialog dialog, FileInfo item, File file, String name) {
            this.context = context;
            this.dialog = dialog;
            this.item = item;
            this.file = file;
            this.name = name;
        }

        protected String renameCopyInBackground(String... strings) {

            // pathHead and newFileName combine as in RenameTask: the parent path followed by the
            // bare name resolved to an absolute path.
            String pathHead = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
            File newFileName = new File(name);
            // The old folder and everything under it are recorded while they still exist, before
            // the copy and delete.
            deletedPaths.add(file.getAbsolutePath());
            try {
                if (file.isDirectory()) {
                    addDeletedTreePaths(file);
                }
            } catch (Exception e) {

            }
            // Same primary-storage test as DeleteTask. The trailing slash excludes the storage
            // root itself.
            if (file.getAbsolutePath().contains("/storage/emulated/0/")) {
                try {
                    org.apache.commons.io.FileUtils.copyDirectory(file, new File(pathHead + newFileName.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here leaves newParentPath null and succeeded false, so the result
                    // step skips both list reloads and reports "Fail".
                    return null;
                }
                try {
                    // succeeded is set only when this second call returns without an IOException.
                    // A failure in the first call ends the task before this one, so the source
                    // stays.
                    org.apache.commons.io.FileUtils.deleteDirectory(file);
                    succeeded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (StorageHelper.renameDocument(context, file, name)) {
                succeeded = true;
            }
            // The new path and its tree are recorded after the copy, so the tree walk finds the
            // new files.
            File copiedPath = new File(pathHead + newFileName.getAbsolutePath());
            copiedPaths.add(copiedPath.getAbsolutePath());
            try {
                if (copiedPath.isDirectory()) {
                    addTreePaths(copiedPath);

                }
            } catch (Exception e) {

            }
            String[] arrDeleted = new String[deletedPaths.size()];
            arrDeleted = deletedPaths.toArray(arrDeleted);
            MediaScannerConnection.scanFile(getApplicationContext(), arrDeleted, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {

                    }
                }
            });
            String[] arrCopied = new String[copiedPaths.size()];
            arrCopied = copiedPaths.toArray(arrCopied);
            MediaScannerConnection.scanFile(getApplicationContext(), arrCopied, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });

            // Set only on runs that reach this line. showRenameCopyResult uses it as the signal to
            // reload the lists.
            newParentPath = pathHead;
            return null;
        }

        /**
         * Reloads currentPath and then newParentPath. The second refreshList replaces the first,
         * so the list ends up showing the folder that holds the renamed entry. Example: renaming
         * "/storage/emulated/0/a/old" lists "/storage/emulated/0/a".
         */
        protected void showRenameCopyResult(String results) {
            super.onPostExecute(results);
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            if (succeeded) {
                Toast.makeText(SearchActivity.this, "" + new File(newParentPath + new File(name).getAbsolutePath()).getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
            }
            if (newParentPath != null) {
                refreshList(currentPath);
                rootPath = getIntent().getStringExtra("storage");
                refreshList(newParentPath);
            }
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            deletedPaths.clear();
            copiedPaths.clear();
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return renameCopyInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showRenameCopyResult((String) o);
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites dst. All errors, including a missing source, are passed
     * on to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try {
            if (!src.exists()) {
                System.out.println(src + " doesnot exist");
                throw new IOException(src + " doesnot exist");
            }

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the len
            // bytes actually read into buf.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            throw e;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class MoveTask extends AsyncTask {
        Context context;
        ArrayList<String> sourcePaths;
        String targetPath;
        Boolean moved = false;
        /**
         * Set by moveRecursive on any failure and reset for each source, so one failed tree does
         * not stop the next source's delete.
         */
        Boolean copyFailed = false;

        /**
         * selectedPaths is the list passed in, which is MainActivity.pathHistory from the move
         * button, not a copy of it.
         */
        MoveTask(Context context, ArrayList<String> selectedPaths, String currentPath) {
            this.context = context;
            this.sourcePaths = selectedPaths;
            this.targetPath = currentPath;

        }

        /**
         * Copies source into dest under the same name with FileChannel.transferTo, then deletes
         * source once the input channel is closed. An IOException during the copy skips the delete
         * and propagates to the caller. The finally block closes whichever channels were opened.
         */
        private void transferFile(File source, File dest) throws IOException {
            File finalPath = new File(dest, source.getName());
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;
            try {
                outputChannel = new FileOutputStream(finalPath).getChannel();
                inputChannel = new FileInputStream(source).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);

                inputChannel.close();
                // --- delete the original file ---
                source.delete();
            } finally {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            }
        }

        /**
         * Skips any source equal to targetPath, ignoring case. moved is set to true by each
         * successful branch, while the two directory branches that use moveRecursive assign
         * !copyFailed, which can set it back to false. The result toast reads whatever value was
         * written last.
         */
        protected String moveInBackground(String... strings) {
            for (int i = 0; i < sourcePaths.size(); i++) {
                File source = new File(sourcePaths.get(i));
                File target = new File(targetPath);
                File finalPath = new File(target + "/" + source.getName());
                if (!sourcePaths.get(i).equalsIgnoreCase(targetPath)) {
                    copyFailed = false;
                    deletedPaths.add(source.getAbsolutePath());
                    try {
                        if (source.isDirectory()) {
                            addDeletedTreePaths(source);
                        }
                    } catch (Exception e) {

                    }
                    if (source.isFile()) {
                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            // The source test uses "/storage/emulated/0/" with a trailing slash
                            // and the target test uses it without one, so the storage root
                            // "/storage/emulated/0" itself counts as a primary target.
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    // A rename within primary storage needs no copy. moved is set
                                    // only if renameTo succeeds.
                                    if (source.renameTo(finalPath)) moved = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // From primary storage to another volume, StorageHelper.moveFile
                                // runs first, and the source is deleted through StorageHelper only
                                // if it reports success.
                                if (StorageHelper.moveFile(context, source, target)) {
                                    StorageHelper.deleteFile(context, source);
                                    moved = true;
                                }
                            }
                        } else {
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    transferFile(source, target);
                                    // Runs only when transferFile returned, so a failed copy keeps
                                    // the source.
                                    StorageHelper.deleteFile(context, source);
                                    moved = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (StorageHelper.moveFile(context, source, target)) {
                                    moved = true;
                                }
                            }
                        }
                        // finalPath is recorded whether or not the move worked, so the later scan
                        // covers the expected destination.
                        copiedPaths.add(finalPath.getAbsolutePath());
                    } else {
                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                // Folder moves within primary storage copy the tree with
                                // moveRecursive and force-delete the source only when no copy step
                                // failed.
                                moveRecursive(source.getAbsolutePath(), target.getAbsolutePath());
                                try {
                                    if (!copyFailed) org.apache.commons.io.FileUtils.forceDelete(source);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                moved = !copyFailed;
                            } else {
                                if (StorageHelper.moveDirectory(context, source, target)) {
                                    moved = true;
                                }
                            }
                        } else {
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                moveRecursive(source.getAbsolutePath(), target.getAbsolutePath());
                                // From another volume into primary storage, the tree is copied
                                // with moveRecursive, and the source is removed with
                                // StorageHelper.deleteRecursively only if nothing failed.
                                if (!copyFailed) StorageHelper.deleteRecursively(SearchActivity.this, source.getAbsolutePath());
                                moved = !copyFailed;
                            } else {
                                if (StorageHelper.moveDirectory(context, source, target)) {
                                    moved = true;
                                }
                            }
                        }
                    }
                    // If a folder now exists at the destination, its whole tree is added to
                    // copiedPaths for scanning.
                    try {
                        if (new File(target + "/" + source.getName()).isDirectory()) {
                            addTreePaths(new File(target + "/" + source.getName()));
                        }
                    } catch (Exception e) {

                    }
                    // Integer progress per item. With three sources the values are 0, 33 and 66.
                    this.publishProgress(i * 100 / sourcePaths.size());
                }
            }
            String[] arrDeleted = new String[deletedPaths.size()];
            arrDeleted = deletedPaths.toArray(arrDeleted);
            // Old paths whose scan returns a uri have that MediaStore row deleted; the null check
            // skips paths the scanner could not resolve.
            MediaScannerConnection.scanFile(getApplicationContext(), arrDeleted, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        getContentResolver().delete(uri, null, null);
                    }
                }
            });
            String[] arrCopied = new String[copiedPaths.size()];
            arrCopied = copiedPaths.toArray(arrCopied);
            MediaScannerConnection.scanFile(getApplicationContext(), arrCopied, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    try {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + s)));
                    } catch (Exception e) {

                    }
                }
            });
            return null;
        }

        /**
         * Rebuilds fromPath under destPath with the same name. Directories are created if absent
         * and files copied one by one. The caller deletes the originals afterwards, unless a
         * failure here set copyFailed.
         */
        void moveRecursive(String fromPath, String destPath) {
            try {
                File src = new File(fromPath);

                String path = new File(destPath, src.getName()).toString();

                File finalFile = new File(path);

                if (!src.isDirectory()) {
                    copyFile(src, finalFile);
                    moved = true;
                } else {
                    if (!finalFile.exists()) {
                        finalFile.mkdir();
                    }
                    // src.list() is null for an unreadable folder, so list.length throws and the
                    // catch sets copyFailed. The caller then keeps the source.
                    String list[] = src.list();
                    int len = list.length;

                    for (int i = 0; i < len; i++) {
                        moveRecursive(new File(src, list[i]).toString(), finalFile.toString());
                        moved = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                copyFailed = true;
            }

        }

        /**
         * Reports success or "Fail", resets previousIndex to 0 and hides the move button.
         * pathHistory itself is left as it is; with previousIndex 0, onResume hides both paste
         * buttons.
         */
        protected void showMoveResult(String results) {
            super.onPostExecute(results);
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            progressView.hide();
            progressView.setVisibility(View.GONE);
            if (moved) {
                Toast.makeText(getApplicationContext(), "Move SecessFully ", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
            }
            MainActivity.previousIndex = 0;
            moveButton.setVisibility(View.GONE);
            rootPath = getIntent().getStringExtra("storage");
            refreshList(currentPath);

        }

        @Override
        protected void onPreExecute() {
            deletedPaths.clear();
            copiedPaths.clear();
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            progressView.setVisibility(View.VISIBLE);
            progressView.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return moveInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showMoveResult((String) o);
        }


    }

    @SuppressLint("StaticFieldLeak")
    public class CopyTask extends AsyncTask {
        ArrayList<String> sourcePaths;
        Context context;
        String targetPath;
        Boolean copied = false;
        Boolean copyFailed = false;

        CopyTask(Context context, ArrayList<String> selectedPaths, String currentPath) {
            this.context = context;
            this.sourcePaths = selectedPaths;
            this.targetPath = currentPath;
        }

        protected String copyInBackground(String... strings) {
            File target = new File(targetPath);

            for (int i = 0; i < sourcePaths.size(); i++) {
                if (!sourcePaths.get(i).equalsIgnoreCase(targetPath)) {
                    File source = new File(sourcePaths.get(i));
                    // copiedPaths receives the source path and, for folders, its tree. These are
                    // scanned together with the target tree at the end.
                    copiedPaths.add(source.getAbsolutePath());
                    try {
                        if (source.isDirectory()) {
                            addTreePaths(source);
                        }
                    } catch (Exception e) {

                    }
                    // For files, only the target decides the method. Both source branches make the
                    // same calls: commons-io copyFileToDirectory into primary storage, and
                    // StorageHelper.copyFile elsewhere.
                    if (source.isFile()) {
                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    org.apache.commons.io.FileUtils.copyFileToDirectory(source, target);
                                    copied = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (StorageHelper.copyFile(SearchActivity.this, source, target)) {
                                    copied = true;
                                }
                            }
                        } else {
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    org.apache.commons.io.FileUtils.copyFileToDirectory(source, target);
                                    copied = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (StorageHelper.copyFile(SearchActivity.this, source, target)) {
                                    copied = true;
                                }
                            }
                        }
                    } else {
                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                copyRecursive(source.getAbsolutePath(), target.getAbsolutePath());
                            } else {
                                // Copies to other volumes go through StorageHelper.copyDirectory;
                                // a false result marks the item failed.
                                if (!StorageHelper.copyDirectory(SearchActivity.this, source, target)) copyFailed = true;
                            }
                        } else {
                            if (target.getAbsolutePath().contains("/storage/emulated/0")) {
                                copyRecursive(source.getAbsolutePath(), target.getAbsolutePath());
                            } else {
                                if (!StorageHelper.copyDirectory(SearchActivity.this, source, target)) copyFailed = true;
                            }
                        }
                        // Directories count as copied unless copyRecursive or StorageHelper failed.
                        copied = !copyFailed;
                    }
                    this.publishProgress(i * 100 / sourcePaths.size());
                }
            }
            // Every path under target is added, so the scan reaches the new copies, whose
            // destination names are not collected one by one. If target is not a folder, only its
            // own path is added.
            try {
                if (target.isDirectory()) {
                    addTreePaths(target);
                } else {
                    copiedPaths.add(target.getAbsolutePath());
                }
            } catch (Exception e) {

            }
            String[] arrCopied = new String[copiedPaths.size()];
            arrCopied = copiedPaths.toArray(arrCopied);
            MediaScannerConnection.scanFile(getApplicationContext(), arrCopied, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            return null;
        }

        /**
         * Rebuilds oldPath under newPath with the same name. Missing folders are created and files
         * copied with copyFile, which overwrites existing ones. Any failure, including an
         * unreadable folder whose list() is null, sets copyFailed and ends that branch.
         */
        void copyRecursive(String oldPath, String newPath) {
            try {
                File src = new File(oldPath);

                String path = new File(newPath, src.getName()).toString();

                File finalFile = new File(path);

                if (!src.isDirectory()) {
                    copyFile(src, finalFile);
                    copied = true;
                } else {
                    if (!finalFile.exists()) {
                        finalFile.mkdir();
                    }
                    String list[] = src.list();
                    int len = list.length;

                    for (int i = 0; i < len; i++) {
                        copyRecursive(new File(src, list[i]).toString(), finalFile.toString());
                        copied = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                copyFailed = true;
            }

        }

        /**
         * Reports success or "Fail", resets previousIndex and hides the copy button. The clipboard
         * paths stay in pathHistory.
         */
        protected void showCopyResult(String results) {
            super.onPostExecute(results);
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            progressView.hide();
            progressView.setVisibility(View.GONE);
            if (copied) {
                Toast.makeText(getApplicationContext(), "Copy SecessFully ", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
            }
            MainActivity.previousIndex = 0;
            copyButton.setVisibility(View.GONE);
            rootPath = getIntent().getStringExtra("storage");
            refreshList(currentPath);

        }

        @Override
        protected void onPreExecute() {
            deletedPaths.clear();
            copiedPaths.clear();
            progressView.setVisibility(View.VISIBLE);
            progressView.show();
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return copyInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCopyResult((String) o);
        }

    }

    /**
     * Requires API 21 or higher for getTreeDocumentId. A primary-storage tree is detected by its
     * tree id containing "primary", as in "primary:".
     */
    public boolean isPrimaryStorageUri(Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && isExternalStorageUri(uri)
                && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Adds f and, for folders, everything below it to copiedPaths, children before their folder.
     * listFiles returns null for an unreadable folder and the for-each then throws, which is why
     * callers wrap this in try/catch. Paths added before the throw stay in the list.
     */
    public void addTreePaths(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                addTreePaths(child);
            }
            copiedPaths.add(f.getAbsolutePath());
        }
        copiedPaths.add(f.getAbsolutePath());
    }

    /**
     * Matches only document uris from the platform's external storage provider, identified by this
     * authority string.
     */
    public boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Same walk as addTreePaths, but writing to deletedPaths. Callers run it before the files are
     * removed, while the tree can still be listed.
     */
    public void addDeletedTreePaths(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                addDeletedTreePaths(child);
            }
            deletedPaths.add(f.getAbsolutePath());
        }
        deletedPaths.add(f.getAbsolutePath());
    }

    /**
     * Builds a FileInfo from a File. The date text uses "dd MMMM yyyy" in the default locale and
     * is parsed back, so modifiedAt is midnight of that day. Example: a file changed at 15:40 gets
     * a Date at 00:00 of the same day. A ParseException leaves modifiedAt null.
     */
    public FileInfo toFileItem(File file) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String fileName = file.getName();
        String filePath = file.getPath();
        String date = simpleDateFormat.format(file.lastModified());
        Date modifiedAt = null;
        try {
            modifiedAt = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        boolean isFile = file.isFile();
        boolean isFolder = file.isDirectory();
        boolean isHidden = file.isHidden();

        // Children of the relative root "storage" have relative paths, so "storage/emulated"
        // becomes "/storage/emulated" here.
        if (!filePath.startsWith("/")) {
            filePath = "/" + filePath;
        }

        return new FileInfo(fileName, filePath, date, isFile, isFolder, false, 0, modifiedAt, isHidden);
    }

    /**
     * Returns the non-hidden entries of path as FileInfo items in listFiles order, or a one-item
     * list for a file. A null path or a null listFiles result throws inside the try; the catch
     * prints it, and whatever was gathered so far is returned, usually an empty list.
     */
    public ArrayList<FileInfo> listDirectory(String path) {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();

        try {
            File dir = new File(path);
            // Opening "/storage/emulated" lists its "0" child directly instead of the parent
            // folder.
            if (dir.getAbsolutePath().equalsIgnoreCase("/storage/emulated")) {
                dir = new File("/storage/emulated/0");
            }
            // A file path yields a one-entry list holding just that file. The item click handler
            // calls refreshList with such a path for entries whose file flag is false.
            if (dir.isFile()) {
                list.add(toFileItem(dir));
                return list;
            }
            // Array of files in the directory
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (!fileList[i].isHidden()) {
                    list.add(toFileItem(fileList[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Opens the system folder picker with request code 2, the code under which onActivityResult
     * checks the picked tree. The picker intent is built only on API 21 and higher.
     */
    public void requestSdCardAccess(Activity activity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        activity.startActivityForResult(intent, 2);
    }


    /**
     * Depth-first walk that adds every entry whose lower-cased name contains key. Each folder is
     * recursed into before its own name is tested, so matches inside a folder get smaller keys
     * than the folder. Example: searching "pic" under "Pictures" holding "pic1.jpg" stores
     * pic1.jpg first, then Pictures. Unreadable folders, where listFiles is null, add nothing.
     */
    void collectMatches(String key, File root) {
        File[] childs = root.listFiles();
        if (childs != null) {
            for (int i = 0; i < childs.length; i++) {
                // A child at "/storage/emulated" is replaced by "/storage/emulated/0" before the
                // walk, so the name tested for it is "0".
                if (childs[i].getAbsolutePath().equalsIgnoreCase("/storage/emulated")) {
                    childs[i] = new File("/storage/emulated/0");
                }
            }
        }
        if (childs != null) {
            for (File f : childs) {
                if (f.isDirectory()) {
                    collectMatches(key, f);
                    if (f.getName().toLowerCase().contains(key)) {
                        searchResults.put(nextResultKey++, toFileItem(f));
                    }
                } else {
                    if (f.getName().toLowerCase().contains(key)) {
                        searchResults.put(nextResultKey++, toFileItem(f));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data != null) {
                    Uri treeUri = data.getData();
                    if (!isSdCardTreeUri(data.getData())) {
                        Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                        requestSdCardAccess(this);
                        return;
                    }
                    StorageHelper.saveSdCardUri(getApplicationContext(), treeUri);
                    ContentResolver contentResolver;
                    contentResolver = getContentResolver();
                    contentResolver.takePersistableUriPermission(
                            treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Toast.makeText(getApplicationContext(), R.string.got_permission_wr_sdcard, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (isIdle) {
            try {
                if (currentPath != null) {
                    int pos = currentPath.lastIndexOf("/");
                    String info = currentPath.substring(0, pos);
                    if (info.equalsIgnoreCase("/storage/emulated")) info = "/storage";
                    if (currentPath.equalsIgnoreCase("/storage")) {
                        try {
                            System.gc();
                        } catch (Exception e) {

                        }
                        finish();
                        super.onBackPressed();
                    } else {
                        if (!currentPath.equals(rootPath)) {
                            fileItems.clear();
                            // The parent is listed before currentPath is updated, because
                            // refreshList takes the path as a parameter and does not read the
                            // field.
                            refreshList(info);
                            currentPath = info;
                        } else {
                            try {
                                System.gc();
                            } catch (Exception e) {

                            }
                            finish();
                            super.onBackPressed();
                        }
                    }
                } else {
                    System.gc();
                    finish();
                    super.onBackPressed();
                }
            } catch (Exception e) {
                finish();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.needsRestart) {
            finish();
        }
        applyTheme();
        // Highlights the section row stored in selectedIndex. The external flag picks the index
        // layout, and with no external row, index 2 lands on the theme row.
        if (MainActivity.selectedIndex == 0) {
            if (MainActivity.externalStoragePath == null) {
                highlightMenuItem(0, false);
            } else {
                highlightMenuItem(0, true);
            }
        } else if (MainActivity.selectedIndex == 1) {
            if (MainActivity.externalStoragePath == null) {
                highlightMenuItem(1, false);
            } else {
                highlightMenuItem(1, true);
            }
        } else if (MainActivity.selectedIndex == 2) {
            if (MainActivity.externalStoragePath == null) {
                highlightMenuItem(2, false);
            } else {
                highlightMenuItem(2, true);
            }
        }
        // Paste buttons follow the clipboard: previousIndex 1 (cut) shows move, 2 (copy) shows
        // copy, and an empty clipboard or any other value hides both.
        if (MainActivity.pathHistory.size() != 0) {
            if (MainActivity.previousIndex == 1) {
                copyButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.VISIBLE);
            } else if (MainActivity.previousIndex == 2) {
                moveButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.VISIBLE);
            } else {
                copyButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
            }
        } else {
            copyButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        }
        if (currentPath != null) {
            refreshList(currentPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // System.gc only asks the runtime to collect; the catch ignores anything it throws.
            System.gc();
        } catch (Exception e) {

        }
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.dir_listview);
        listView = (ListView) findViewById(R.id.list);
        fileItems = new ArrayList<>();
        searchResults = new HashMap<Integer, FileInfo>();
        progressView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        progressView.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.none_file_text);
        emptyText.setVisibility(View.GONE);
        findViewById(R.id.list1).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.main_menu).setVisibility(View.GONE);
        findViewById(R.id.toolbarlayout).setBackgroundColor(MainActivity.primaryColor);
        // rootPath starts as the relative path "storage", and toFileItem gives its children a
        // leading slash.
        rootPath = "storage";
        // refreshList installs its own adapter right after this one, so the second setAdapter call
        // sets again the instance refreshList already set.
        currentAdapter = new SearchActivity.FileListAdapter(SearchActivity.this, fileItems);
        listView.setAdapter(currentAdapter);
        refreshList(rootPath);
        listView.setAdapter(currentAdapter);
        drawer = (FlowingDrawer) findViewById(R.id.drawerlayout);
        drawer.setTouchMode(1);
        drawer.setOnDrawerStateChangeListener(new com.mxn.soul.flowingdrawer_core.ElasticDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerSlide(float offset, int offsetPixels) {
                Log.d("", "");
            }

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // refresh the lock switch whenever the drawer opens
                if (newState == 2) {
                    if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                        passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));
                        changePasswordLayout.setVisibility(View.VISIBLE);
                    } else {
                        passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                        changePasswordLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        findViewById(R.id.na_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.toggleMenu();
            }
        });
        initMenuViews();
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVisibility(View.VISIBLE);
        searchView.setBackgroundColor(MainActivity.primaryColor);
        int color = getResources().getColor(R.color.white);
        searchView.setTextColor(color);
        searchView.setHintTextColor(MainActivity.itemTextColor);
        // Search runs only on submit; text changes return false without filtering. The ListView
        // text filter is set or cleared alongside, and the adapter starts the file-system search.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (TextUtils.isEmpty(s)) {
                    listView.clearTextFilter();
                } else {
                    listView.setFilterText(s);
                }
                currentAdapter.filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        // The search icon hides while the search bar is open and returns in onSearchViewClosed.
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showSearch();
                findViewById(R.id.iv_search).setVisibility(View.GONE);
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
            }
        });

        // When an external volume is known, SD card access is requested at startup and again
        // before each paste.
        if (MainActivity.externalStoragePath != null) {
            StorageHelper.requestSdCardAccess(SearchActivity.this);
        }
        copyButton = (ImageView) findViewById(R.id.ic_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.externalStoragePath != null) {
                    StorageHelper.requestSdCardAccess(SearchActivity.this);
                }
                // Paste only runs with a non-empty clipboard and an open folder (currentPath), which
                // stays null until an entry has been opened.
                if (MainActivity.pathHistory.size() != 0 && currentPath != null) {
                    // MainActivity.pathHistory itself is handed to the task as the source list,
                    // and currentPath is the destination.
                    new SearchActivity.CopyTask(SearchActivity.this, MainActivity.pathHistory, currentPath).execute(new String[0]);
                }
            }
        });
        moveButton = (ImageView) findViewById(R.id.ic_move);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.externalStoragePath != null) {
                    StorageHelper.requestSdCardAccess(SearchActivity.this);
                }
                if (MainActivity.pathHistory.size() != 0 && currentPath != null) {
                    new SearchActivity.MoveTask(SearchActivity.this, MainActivity.pathHistory, currentPath).execute(new String[0]);
                }
            }
        });
        // Reads fileItems, not the adapter, by position. The two hold the same rows because
        // refreshList and showSearchResults rebuild them together.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = fileItems.get(position).getPath();
                File file = new File(path);
                // Entries whose file flag is false are opened as a new listing. Entries with
                // it set are opened by extension, and only when readable.
                if ((!fileItems.get(position).isFile())) {
                    currentPath = fileItems.get(position).getPath();
                    refreshList(currentPath);
                } else {
                    if (file.canRead()) {
                        // Everything below runs inside one catch-all, so a missing handler app
                        // (ActivityNotFoundException) or a zip4j error ends the click without any
                        // message.
                        try {
                            String path2 = fileItems.get(position).getPath();
                            String type = path2.substring(path2.lastIndexOf("."));
                            int fileType = -1;
                            // Matched lower-cased. A name without a dot throws in the substring
                            // above, and the surrounding catch makes the click do nothing.
                            switch (type.toLowerCase()) {
                                case ".mp3":
                                    fileType = 0;
                                    break;
                                case ".wav":
                                    fileType = 1;
                                    break;
                                case ".txt":
                                    fileType = 2;
                                    break;
                                case ".pdf":
                                    fileType = 3;
                                    break;
                                case ".docx":
                                    fileType = 4;
                                    break;
                                case ".doc":
                                    fileType = 5;
                                    break;
                                case ".xls":
                                    fileType = 6;
                                    break;
                                case ".xlsx":
                                    fileType = 7;
                                    break;
                                case ".ppt":
                                    fileType = 8;
                                    break;
                                case ".pptx":
                                    fileType = 9;
                                    break;
                                case ".html":
                                    fileType = 10;
                                    break;
                                case ".xml":
                                    fileType = 11;
                                    break;
                                case ".css":
                                    fileType = 12;
                                    break;
                                case ".psd":
                                    fileType = 13;
                                    break;
                                case ".svg":
                                    fileType = 14;
                                    break;
                                case ".zip":
                                    fileType = 15;
                                    break;
                                case ".rar":
                                    fileType = 16;
                                    break;
                                case ".mp4":
                                    fileType = 17;
                                    break;
                                case ".mkv":
                                    fileType = 18;
                                    break;
                                case ".avi":
                                    fileType = 19;
                                    break;
                                case ".flv":
                                    fileType = 20;
                                    break;
                                case ".wmv":
                                    fileType = 21;
                                    break;
                                case ".mov":
                                    fileType = 22;
                                    break;
                                case ".3gp":
                                    fileType = 23;
                                    break;
                                case ".divx":
                                    fileType = 24;
                                    break;
                                case ".jpeg":
                                    fileType = 25;
                                    break;
                                case ".png":
                                    fileType = 26;
                                    break;
                                case ".gif":
                                    fileType = 27;
                                    break;
                                case ".img":
                                    fileType = 28;
                                    break;
                                case ".tiff":
                                    fileType = 29;
                                    break;
                                case ".bmp":
                                    fileType = 30;
                                    break;
                                case ".jpg":
                                    fileType = 31;
                                    break;
                                case ".apk":
                                    fileType = 32;
                                    break;
                                case ".vcf":
                                    fileType = 33;
                            }
                            switch (fileType) {
                                case 0:
                                case 1:
                                    // Audio opens in AudioPlayerDialog. The bundle carries the
                                    // item's path and name with id_or_path 1, and the item's size
                                    // value under the MediaStore _ID key.
                                    AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong(MediaStore.Files.FileColumns._ID, fileItems.get(position)
                                            .getSize());
                                    bundle.putString("path", fileItems.get(position)
                                            .getPath());
                                    bundle.putString("name", fileItems.get(position).getName());
                                    bundle.putInt("id_or_path", 1);
                                    audioPlayerDialog.setArguments(bundle);
                                    audioPlayerDialog.show(getSupportFragmentManager(), "");
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                    String groped = type.substring(1);
                                    Uri finalUri = null;
                                    final MimeTypeMap myImageMimeMap = MimeTypeMap.getSingleton();
                                    final String mime = myImageMimeMap.getMimeTypeFromExtension(groped);
                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        finalUri = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        finalUri = Uri.fromFile(file);
                                    }
                                    intent.setDataAndType(finalUri, mime);
                                    startActivity(intent);
                                    break;
                                case 15:
                                    ZipDialog zipDialog = new ZipDialog(new ZipDialog.ZipDialogListener() {
                                        @Override
                                        public void onConfirm(View view, Dialog dialog) {
                                            currentAdapter.notifyDataSetChanged();

                                        }

                                        @Override
                                        public void onCancel(View view, Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("_targetLocation",
                                            file.getPath());
                                    bundle2.putString("_zipFile", file.getAbsolutePath());
                                    // zip4j's isEncrypted decides whether the dialog opens as a
                                    // password prompt or straight for unzipping. Both location
                                    // keys receive the archive's own path.
                                    if (new net.lingala.zip4j.core.ZipFile(file.getPath()).isEncrypted()) {
                                        bundle2.putString("dialog_name", "password_dialog");
                                    } else {
                                        bundle2.putString("dialog_name", "unzip_dialog");
                                    }
                                    zipDialog.setArguments(bundle2);
                                    zipDialog.show(getSupportFragmentManager(), "");
                                    break;
                                case 16:
                                    final RarDialog rarDialog = new RarDialog(new RarDialog.RarDialogListener() {
                                        @Override
                                        public void onConfirm(View view, Dialog dialog) {

                                        }

                                        @Override
                                        public void onCancel(View view, Dialog dialog) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putString("_targetLocation",
                                            file.getPath());
                                    bundle3.putString("_zipFile", file.getAbsolutePath());
                                    rarDialog.setArguments(bundle3);
                                    rarDialog.show(getSupportFragmentManager(), "");
                                    break;
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                    Intent mediaIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                    Uri finalUri2 = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        finalUri2 = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                        mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        finalUri2 = Uri.fromFile(file);
                                    }
                                    mediaIntent.setDataAndType(finalUri2, "video/*");
                                    startActivity(mediaIntent);
                                    break;
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                    // Images open in ImageViewerActivity with the row id,
                                    // id_or_path 1 and the absolute path.
                                    Intent imageIntent = new Intent(getApplicationContext(), ImageViewerActivity.class);
                                    imageIntent.putExtra("id", id);
                                    imageIntent.putExtra("id_or_path", 1);
                                    imageIntent.putExtra("path", file.getAbsolutePath());
                                    startActivity(imageIntent);
                                    break;
                                case 32:
                                    // On Android O and later, installing needs this app to be
                                    // allowed to request package installs. Without that, the
                                    // settings page for this app opens under request code 1, which
                                    // onActivityResult does not act on, so the user taps the file
                                    // again after granting.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        boolean canInstall = getPackageManager().canRequestPackageInstalls();
                                        if (!canInstall) {
                                            Intent call = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                            call.setData(Uri.fromParts("package", getPackageName(), null));
                                            call.putExtra("index", position);
                                            startActivityForResult(call, 1);
                                        } else {
                                            Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW);
                                            Uri finalUri4 = null;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                finalUri4 = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            } else {
                                                finalUri4 = Uri.fromFile(file);
                                            }
                                            Toast.makeText(SearchActivity.this, "" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                            intent2.setDataAndType(finalUri4, "application/vnd.android.package-archive");
                                            startActivity(intent2);
                                        }
                                    } else {
                                        Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW);
                                        Uri finalUri4 = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            finalUri4 = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        } else {
                                            finalUri4 = Uri.fromFile(new File(file.getAbsolutePath()));
                                        }
                                        Toast.makeText(SearchActivity.this, "" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                        intent2.setDataAndType(finalUri4, "application/vnd.android.package-archive");
                                        startActivity(intent2);
                                    }
                                    break;
                                case 33:
                                    // Contact cards use the MIME type the platform maps to "vcf",
                                    // with the same uri rule as documents.
                                    Uri finalUri5 = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        finalUri5 = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(finalUri5, mimeType);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                                    }
                                    startActivity(intent);
                                    break;
                                default:
                                    // Extensions not in the table end here and only show a toast.
                                    Context context = getApplicationContext();
                                    Toast.makeText(context, "Can't read this file", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            }
        });
    }
}
