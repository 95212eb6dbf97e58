/*
 * Lists one storage folder in a drag-select list, opens files by extension, and runs rename, copy,
 * move, delete and info work on AsyncTasks that reload the folder when done. Copy and move work as
 * a two-step clipboard. Paths go into MainActivity.pathHistory with previousIndex 1 for move or 2
 * for copy, and the paste button later runs the matching task into currentPath. The tasks share
 * scanPaths and deletePaths, which feed MediaScannerConnection, and media records found for
 * deleted paths are removed. Paths containing "/storage/emulated/0" use java.io and commons-io,
 * others StorageHelper. A side drawer mirrors navigation and passcode state.
 */
package com.example.ashish.filemanager.Directory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.androd.freefilemanager.R;
import com.balram.locker.view.LockActivity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.ImageViewerActivity;
import com.example.ashish.filemanager.dialog.AudioPlayerDialog;
import com.example.ashish.filemanager.dialog.CreateFolderDialog;
import com.example.ashish.filemanager.dialog.DeleteProgressDialog;
import com.example.ashish.filemanager.dialog.RarDialog;
import com.example.ashish.filemanager.dialog.RenameDialog;
import com.example.ashish.filemanager.dialog.ZipDialog;
import com.example.ashish.filemanager.model.FileInfo;
import com.example.ashish.filemanager.preferences.ThemeHelper;
import com.example.ashish.filemanager.preferences.Theme_Activity;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.wang.avi.AVLoadingIndicatorView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Directory_Activity extends AppCompatActivity
        implements View.OnClickListener, com.afollestad.materialcab.MaterialCab.Callback,
        FileAdapter.FileMenuListener, FileAdapter.SelectionListener {
    /**
     * selectionToolbar and selectionMenu replace toolbar while at least one item is selected.
     * onSelectionCountChanged and onResume switch between the two sets.
     */
    RelativeLayout selectionToolbar;
    RelativeLayout toolbar;
    TextView selectedCount;
    TextView title;
    /**
     * Drawer views are looked up and tinted in initNavigation. highlightMenu later recolors one
     * entry's text, icon and row with accentColor and resets the others to highlightColor.
     */
    TextView menuTitle;
    TextView menuStorageText;
    TextView menuToolsText;
    TextView menuHomeText;
    TextView menuInternalText;
    TextView menuExternalText;
    TextView menuThemeText;
    TextView menuPasswordText;
    TextView menuFtpText;
    TextView menuRateText;
    ImageView menuHomeIcon;
    ImageView menuInternalIcon;
    ImageView menuExternalIcon;
    ImageView menuThemeIcon;
    ImageView menuPasswordIcon;
    ImageView menuFtpIcon;
    ImageView menuRateIcon;
    ImageView menuCloseButton;


    RelativeLayout navigationTitle;
    RelativeLayout navigationBackground;
    LinearLayout menuHomeLayout;
    LinearLayout menuInternalLayout;
    LinearLayout menuExternalLayout;
    LinearLayout menuThemeLayout;
    LinearLayout menuPasswordLayout;
    LinearLayout menuChangePasswordLayout;
    LinearLayout menuRateLayout;
    StickySwitch passwordSwitch;
    ImageView selectAllIcon;

    RelativeLayout mainLayout;
    /**
     * Contextual action bar for multi-select. It is created on the first nonzero selection count
     * and set back to null when the count drops to zero, so null means no bar is showing.
     */
    private com.afollestad.materialcab.MaterialCab selectionMode;
    private FlowingDrawer drawer;
    DragSelectRecyclerView recyclerView;
    /**
     * Each loadDirectory call builds a new FileAdapter over the shared items list and installs it,
     * so this field always holds the latest one.
     */
    @SuppressLint("StaticFieldLeak")
    FileAdapter adapter;
    /**
     * The list the adapter shows. loadDirectory clears and refills it in place, and adapter
     * positions index straight into it in onItemClick and the selection buttons.
     */
    List<FileInfo> items;

    /**
     * Folder on screen and the target of copy, move and create-folder. It starts at rootPath;
     * onItemClick sets it to an opened folder and onBackPressed to the parent.
     */
    String currentPath;
    /**
     * Storage root from the "storage" intent extra. onBackPressed stops climbing here, DeleteTask
     * picks its deletion route by testing its prefix, and the finishing tasks re-read it from the
     * intent.
     */
    String rootPath;
    ImageView copyButton;
    ImageView moveButton;
    AVLoadingIndicatorView loadingIndicator;
    TextView emptyText;

    TextView progressText;
    LinearLayout selectionMenu;
    /**
     * Counts shown in the info dialog. FileInfoTask resets them in onPreExecute, accumulateSize
     * increments them on the worker thread, and showInfo prints them.
     */
    int folderCount = 0;
    int fileCount = 0;

    /**
     * True while a copy, move or delete task runs. onBackPressed ignores the back key until the
     * task's result method sets it back to false.
     */
    Boolean busy = false;
    /**
     * Paths to hand to the media scanner. listDirectory, the rename, copy and move tasks and
     * collectScanPaths append to it; MediaScanTask, onRename and the copy and move tasks'
     * onPreExecute clear it.
     */
    List<String> scanPaths = new ArrayList<>();
    /**
     * Paths whose media records are dropped: after each is scanned, the content URI the scanner
     * returns is deleted through the content resolver. Filled by collectDeletePaths and the move,
     * rename-copy and delete tasks.
     */
    List<String> deletePaths = new ArrayList<>();

    /**
     * Overwrites dest if it exists. Any failure, including a missing source, is passed on to the
     * caller.
     */
    public static void copyFile(File src, File dest) throws IOException {
        // Copies through a 1024-byte buffer, writing only the bytes each read returned; a read of
        // 0 or -1 ends the loop. The catch rethrows the same exception unchanged.
        try {
            InputStream is = null;
            OutputStream os = null;
            // if src doesn't exists, do nothing and exit with annoying exception
            if (!src.exists()) {
                System.out.println(src +" doesnot exist");
                throw new IOException(src + " doesnot exist");
            }
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);

            // buffer the data
            byte[] buffer = new byte[1024];
            int length;
            // copy the file content in bytes
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // close the streams
            is.close();
            os.close();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Refills items in place, sorts by name ignoring case, shows the empty text when nothing is
     * listed and installs a fresh adapter. Folders and files share one order, e.g. "b.txt",
     * "Camera", "docs" stays in that order.
     */
    private void loadDirectory(String path) {
        items.clear();
        items.addAll(listDirectory(path));
        // A raw Comparator: compare casts both arguments to FileInfo and delegates to
        // compareNames, so items must hold only FileInfo.
        Collections.sort(items, new Comparator() {
            public int compareNames(FileInfo item1, FileInfo item2) {
                return item1.getName().compareToIgnoreCase(item2.getName());
            }

            @Override
            public int compare(Object o, Object t1) {
                return compareNames((FileInfo) o, (FileInfo) t1);
            }
        });

        // Any exception while updating the views or building the adapter is swallowed, so the
        // sorted items may already be changed while the old adapter stays on screen.
        try {
            if (items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {

                emptyText.setVisibility(View.GONE);
            }
            adapter = new FileAdapter(this, this, this, items);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {

        }
    }

    /**
     * True only for a tree URI from the external storage documents provider that points at a
     * volume root and is not the primary volume. onActivityResult uses it to reject any other
     * folder the user picks.
     */
    private boolean isSdCardRoot(Uri uri) {
        return isExternalStorageUri(uri) && isTreeRoot(uri) && !isPrimaryStorage(uri);
    }

    private void openVcf(File vcf) {
        Uri uri;
        String type;
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = android.support.v4.content.FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", vcf);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
            intent = new Intent(Intent.ACTION_VIEW);
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
            intent = new Intent(Intent.ACTION_VIEW);
            uri = Uri.fromFile(vcf);
        }
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * The code treats a tree document id ending in a colon as a volume root, e.g. "ABCD-1234:" is
     * a root while "ABCD-1234:Music" is a folder below it.
     */
    private boolean isTreeRoot(Uri uri) {
        String docId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            docId = DocumentsContract.getTreeDocumentId(uri);
        }
        return docId.endsWith(":");
    }

    /**
     * Looks up every drawer view, applies the shared typeface and MainActivity colors, and
     * registers this activity as click listener for the entries onClick handles. It must run after
     * setContentView and before highlightMenu or onResume touch these fields.
     */
    private void initNavigation() {
        navigationBackground = findViewById(com.androd.freefilemanager.R.id.na_background);
        navigationBackground.setBackgroundColor(MainActivity.normalColor);

        menuCloseButton = findViewById(R.id.na_menu_close);
        menuCloseButton.setColorFilter(Color.WHITE);
        menuCloseButton.setOnClickListener(this);

        navigationTitle = findViewById(R.id.navigation_title);
        navigationTitle.setBackgroundColor(MainActivity.primaryColor);

        menuTitle = findViewById(com.androd.freefilemanager.R.id.na_menu_title_text);
        menuTitle.setTypeface(MainActivity.typeface);
        menuTitle.setTextColor(Color.WHITE);

        menuStorageText = findViewById(com.androd.freefilemanager.R.id.na_menu_storage_text);
        menuStorageText.setTypeface(MainActivity.typeface);
        menuStorageText.setTextColor(MainActivity.highlightColor);

        menuToolsText = findViewById(com.androd.freefilemanager.R.id.na_menu_tools_text);
        menuToolsText.setTypeface(MainActivity.typeface);
        menuToolsText.setTextColor(MainActivity.highlightColor);

        menuHomeText = findViewById(com.androd.freefilemanager.R.id.na_home_menu_text);
        menuHomeText.setTypeface(MainActivity.typeface);
        menuHomeText.setTextColor(MainActivity.highlightColor);

        menuInternalText = findViewById(com.androd.freefilemanager.R.id.na_internal_storage_menu_text);
        menuInternalText.setTypeface(MainActivity.typeface);
        menuInternalText.setTextColor(MainActivity.highlightColor);

        menuExternalText = findViewById(com.androd.freefilemanager.R.id.na_external_storage_menu_text);
        menuExternalText.setTypeface(MainActivity.typeface);
        menuExternalText.setTextColor(MainActivity.highlightColor);

        menuThemeText = findViewById(com.androd.freefilemanager.R.id.na_theme_menu_text);
        menuThemeText.setTypeface(MainActivity.typeface);
        menuThemeText.setTextColor(MainActivity.highlightColor);

        menuPasswordText = findViewById(com.androd.freefilemanager.R.id.na_password_menu_text);
        menuPasswordText.setTypeface(MainActivity.typeface);
        menuPasswordText.setTextColor(MainActivity.highlightColor);

        menuFtpText = findViewById(com.androd.freefilemanager.R.id.na_ftp_menu_text);
        menuFtpText.setTypeface(MainActivity.typeface);
        menuFtpText.setTextColor(MainActivity.highlightColor);

        menuRateText = findViewById(com.androd.freefilemanager.R.id.na_rateas_menu_text);
        menuRateText.setTypeface(MainActivity.typeface);
        menuRateText.setTextColor(MainActivity.highlightColor);

        menuHomeIcon = findViewById(com.androd.freefilemanager.R.id.na_home_menu_img);
        menuHomeIcon.setColorFilter(MainActivity.highlightColor);

        menuInternalIcon = findViewById(com.androd.freefilemanager.R.id.na_internal_storage_menu_img);
        menuInternalIcon.setColorFilter(MainActivity.highlightColor);

        menuExternalIcon = findViewById(com.androd.freefilemanager.R.id.na_external_storage_menu_img);
        menuExternalIcon.setColorFilter(MainActivity.highlightColor);

        menuThemeIcon = findViewById(com.androd.freefilemanager.R.id.na_theme_menu_img);
        menuThemeIcon.setImageResource(com.androd.freefilemanager.R.drawable.ic_theme);
        menuThemeIcon.setColorFilter(MainActivity.highlightColor);

        menuPasswordIcon = findViewById(com.androd.freefilemanager.R.id.na_password_menu_img);
        menuPasswordIcon.setImageResource(com.androd.freefilemanager.R.drawable.ic_password);
        menuPasswordIcon.setColorFilter(MainActivity.highlightColor);

        menuFtpIcon = findViewById(com.androd.freefilemanager.R.id.na_ftp_menu_img);
        menuFtpIcon.setImageResource(com.androd.freefilemanager.R.drawable.ic_change_password);
        menuFtpIcon.setColorFilter(MainActivity.highlightColor);

        menuRateIcon = findViewById(com.androd.freefilemanager.R.id.na_rateas_menu_img);
        menuRateIcon.setImageResource(com.androd.freefilemanager.R.drawable.ic_rate_as);
        menuRateIcon.setColorFilter(MainActivity.highlightColor);

        menuHomeLayout = findViewById(com.androd.freefilemanager.R.id.na_menu_home);
        menuHomeLayout.setOnClickListener(this);

        menuInternalLayout = findViewById(com.androd.freefilemanager.R.id.na_menu_internal_storage);
        menuInternalLayout.setOnClickListener(this);

        menuExternalLayout = findViewById(com.androd.freefilemanager.R.id.na_menu_external_storage);
        menuExternalLayout.setOnClickListener(this);
        // With no SD card path the external row is hidden, which is why highlightMenu and onClick
        // use shifted indices when externalStoragePath is null.
        if (MainActivity.externalStoragePath == null) {
            menuExternalLayout.setVisibility(View.GONE);
        }

        menuThemeLayout = findViewById(com.androd.freefilemanager.R.id.na_menu_theme);
        menuThemeLayout.setOnClickListener(this);

        menuPasswordLayout = findViewById(com.androd.freefilemanager.R.id.na_menu_password);
        menuPasswordLayout.setOnClickListener(this);

        passwordSwitch = findViewById(com.androd.freefilemanager.R.id.na_password_menu_switch);
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code and "type" extra are 1 when a passcode exists and 0 when none does;
                // the password row in onClick makes the same choice.
                int requestCode = com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet() ? 1 : 0;
                Intent intent = new Intent(Directory_Activity.this, LockActivity.class);
                intent.putExtra("type", requestCode);
                startActivityForResult(intent, requestCode);
            }
        });
        menuChangePasswordLayout = findViewById(com.androd.freefilemanager.R.id.na_menu_change_password);
        menuChangePasswordLayout.setOnClickListener(this);

        // Sets the switch side and the change-password row's visibility from the passcode state.
        // The same block runs again in onResume and on drawer state 2, so the switch follows
        // changes made in LockActivity.
        try {
            if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));

                menuChangePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                menuChangePasswordLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        menuRateLayout = findViewById(com.androd.freefilemanager.R.id.na_menu_rate_as);
        menuRateLayout.setOnClickListener(this);

        // Swapped between two drawables by onSelectionCountChanged; clicking it runs
        // adapter.selectAll, wired in onCreate.
        selectAllIcon = findViewById(R.id.all_selected);
    }

    /**
     * Only request code 2 with RESULT_OK and data is handled. A picked SD card root is saved
     * through StorageHelper and its read and write grant is made persistable so it survives
     * restarts. Any other folder shows a toast and calls requestSdCardAccess again, reopening the
     * picker until the root is chosen or the user cancels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (data != null) {
                Uri uri = data.getData();
                if (isSdCardRoot(data.getData())) {
                    StorageHelper.saveSdCardUri(this.getApplicationContext(), uri);

                    this.getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Toast.makeText(getApplicationContext(), com.androd.freefilemanager.R.string.got_permission_wr_sdcard, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                    requestSdCardAccess(this);

                }
            }
        }
    }

    /**
     * Builds a FileInfo snapshot of one entry. The modified time is formatted as "dd MMMM yyyy"
     * and parsed back, so the Date keeps only the day: a change at 15:30 becomes midnight of that
     * day in the default time zone.
     */
    public FileInfo toFileItem(File file) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String name = file.getName();
        String path = file.getPath();
        // lastModified is 0 for a missing entry, which formats as the epoch date.
        String modified = dateFormat.format(file.lastModified());
        Date date = null;
        try {
            date = dateFormat.parse(modified);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean isFile = file.isFile();
        boolean isDirectory = file.isDirectory();
        boolean hidden = file.isHidden();

        // A folder's size is the sum of its direct child files only; subfolders add nothing. An
        // unlistable folder makes listFiles return null, the loop throws, and the catch leaves the
        // length at 0.
        long length = 0;
        try {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    if (f.isFile()) length += f.length();
                }
            } else if (file.isFile()) {
                length += file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileInfo item = new FileInfo(name, path, modified, isFile, isDirectory, false, length, date, hidden);
        return item;
    }

    /**
     * Returns the visible entries of path, or a single entry when path is a file. Hidden entries
     * are left out of the list but still queued in scanPaths. An unlistable folder leaves t null;
     * the exception is caught and an empty list comes back, which loadDirectory shows as the empty
     * text.
     */
    public ArrayList<FileInfo> listDirectory(String path) {
        ArrayList<FileInfo> items = new ArrayList<>();
        try {
            File directory = new File(path);
            if (directory.isFile()) {
                items.add(toFileItem(directory));
                scanPaths.add(directory.getAbsolutePath());
            } else {
                File t[] = directory.listFiles();
                for (int j = 0; j < t.length; ++j) {
                    if (!t[j].isHidden()) {
                        items.add(toFileItem(t[j]));
                    }
                    scanPaths.add(t[j].getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every listing starts a MediaScanTask, which scans and then clears everything queued in
        // scanPaths, including paths other code added earlier.
        new MediaScanTask().execute(new String[0]);

        return items;
    }

    /**
     * Colors the row at selectedMenu with accentColor on a faint accent background and resets the
     * rest. With an SD card the indices are 0 home, 1 internal, 2 external, 3 theme, 4 password, 5
     * change password, 6 rate. Without one the external row is absent and theme onward shift down
     * by one, so password is 4 with a card and 3 without. Storage rows also record
     * MainActivity.selectedIndex.
     */
    public void highlightMenu(int selectedMenu, boolean hasExternalStorage) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);

        // Keeps the accent's RGB bits and sets its alpha to 0x12 (18 of 255). An accent of
        // 0xFFFF4081 becomes 0x12FF4081.
        int selectionBackColor = (typedValue.data & 0xFFFFFF) | 0x12000000;
        if (hasExternalStorage) {
            // Walks all seven rows, so one call both marks the chosen row and clears every other
            // one.
            for (int i = 0; i <= 6; i++) {
                if (selectedMenu == i) {
                    // only the storage entries close the drawer
                    switch (selectedMenu) {
                        case 0:
                            menuHomeText.setTextColor(MainActivity.accentColor);
                            menuHomeIcon.setColorFilter(MainActivity.accentColor);
                            menuHomeLayout.setBackgroundColor(selectionBackColor);
                            MainActivity.selectedIndex = 0;
                            break;
                        case 1:
                            menuInternalText.setTextColor(MainActivity.accentColor);
                            menuInternalIcon.setColorFilter(MainActivity.accentColor);
                            menuInternalLayout.setBackgroundColor(selectionBackColor);
                            MainActivity.selectedIndex = 1;
                            break;
                        case 2:
                            menuExternalText.setTextColor(MainActivity.accentColor);
                            menuExternalIcon.setColorFilter(MainActivity.accentColor);
                            menuExternalLayout.setBackgroundColor(selectionBackColor);
                            MainActivity.selectedIndex = 2;
                            break;
                        case 3:
                            menuThemeText.setTextColor(MainActivity.accentColor);
                            menuThemeIcon.setColorFilter(MainActivity.accentColor);
                            menuThemeLayout.setBackgroundColor(selectionBackColor);
                            continue;
                        case 4:
                            menuPasswordText.setTextColor(MainActivity.accentColor);
                            menuPasswordIcon.setColorFilter(MainActivity.accentColor);
                            menuPasswordLayout.setBackgroundColor(selectionBackColor);
                            continue;
                        case 5:
                            menuFtpText.setTextColor(MainActivity.accentColor);
                            menuFtpIcon.setColorFilter(MainActivity.accentColor);
                            menuChangePasswordLayout.setBackgroundColor(selectionBackColor);
                            continue;
                        case 6:
                            menuRateText.setTextColor(MainActivity.accentColor);
                            menuRateIcon.setColorFilter(MainActivity.accentColor);
                            menuRateLayout.setBackgroundColor(selectionBackColor);
                            continue;
                    }
                    // Reached after a break, i.e. for indices 0, 1 and 2 here.
                    drawer.closeMenu();
                } else {
                    switch (i) {
                        case 0:
                            menuHomeText.setTextColor(MainActivity.highlightColor);
                            menuHomeIcon.setColorFilter(MainActivity.highlightColor);
                            menuHomeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 1:
                            menuInternalText.setTextColor(MainActivity.highlightColor);
                            menuInternalIcon.setColorFilter(MainActivity.highlightColor);
                            menuInternalLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            menuExternalText.setTextColor(MainActivity.highlightColor);
                            menuExternalIcon.setColorFilter(MainActivity.highlightColor);
                            menuExternalLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 3:
                            menuThemeText.setTextColor(MainActivity.highlightColor);
                            menuThemeIcon.setColorFilter(MainActivity.highlightColor);
                            menuThemeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 4:
                            menuPasswordText.setTextColor(MainActivity.highlightColor);
                            menuPasswordIcon.setColorFilter(MainActivity.highlightColor);
                            menuPasswordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 5:
                            menuFtpText.setTextColor(MainActivity.highlightColor);
                            menuFtpIcon.setColorFilter(MainActivity.highlightColor);
                            menuChangePasswordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 6:
                            menuRateText.setTextColor(MainActivity.highlightColor);
                            menuRateIcon.setColorFilter(MainActivity.highlightColor);
                            menuRateLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        } else {
            // Six rows without an SD card. Case numbers are the shifted indices, so case 2 is
            // theme rather than external.
            for (int i = 0; i < 6; i++) {
                if (selectedMenu == i) {
                    switch (selectedMenu) {
                        case 0:
                            menuHomeText.setTextColor(MainActivity.accentColor);
                            menuHomeIcon.setColorFilter(MainActivity.accentColor);
                            menuHomeLayout.setBackgroundColor(selectionBackColor);
                            MainActivity.selectedIndex = 0;
                            break;
                        case 1:
                            menuInternalText.setTextColor(MainActivity.accentColor);
                            menuInternalIcon.setColorFilter(MainActivity.accentColor);
                            menuInternalLayout.setBackgroundColor(selectionBackColor);
                            MainActivity.selectedIndex = 1;
                            break;
                        case 2:
                            menuThemeText.setTextColor(MainActivity.accentColor);
                            menuThemeIcon.setColorFilter(MainActivity.accentColor);
                            menuThemeLayout.setBackgroundColor(selectionBackColor);
                            continue;
                        case 3:
                            menuPasswordText.setTextColor(MainActivity.accentColor);
                            menuPasswordIcon.setColorFilter(MainActivity.accentColor);
                            menuPasswordLayout.setBackgroundColor(selectionBackColor);
                            continue;
                        case 4:
                            menuFtpText.setTextColor(MainActivity.accentColor);
                            menuFtpIcon.setColorFilter(MainActivity.accentColor);
                            menuChangePasswordLayout.setBackgroundColor(selectionBackColor);
                            continue;
                        case 5:
                            menuRateText.setTextColor(MainActivity.accentColor);
                            menuRateIcon.setColorFilter(MainActivity.accentColor);
                            menuRateLayout.setBackgroundColor(selectionBackColor);
                            continue;
                    }
                    // Reached for home and internal only, because without a card the theme case is
                    // 2 and continues.
                    drawer.closeMenu();
                } else {
                    switch (i) {
                        case 0:
                            menuHomeText.setTextColor(MainActivity.highlightColor);
                            menuHomeIcon.setColorFilter(MainActivity.highlightColor);
                            menuHomeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 1:
                            menuInternalText.setTextColor(MainActivity.highlightColor);
                            menuInternalIcon.setColorFilter(MainActivity.highlightColor);
                            menuInternalLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            menuThemeText.setTextColor(MainActivity.highlightColor);
                            menuThemeIcon.setColorFilter(MainActivity.highlightColor);
                            menuThemeLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 3:
                            menuPasswordText.setTextColor(MainActivity.highlightColor);
                            menuPasswordIcon.setColorFilter(MainActivity.highlightColor);
                            menuPasswordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 4:
                            menuFtpText.setTextColor(MainActivity.highlightColor);
                            menuFtpIcon.setColorFilter(MainActivity.highlightColor);
                            menuChangePasswordLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 5:
                            menuRateText.setTextColor(MainActivity.highlightColor);
                            menuRateIcon.setColorFilter(MainActivity.highlightColor);
                            menuRateLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Opens the system folder picker with request code 2. onActivityResult checks the chosen tree
     * and calls this again if it is not an SD card root.
     */
    public void requestSdCardAccess(Activity activity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        activity.startActivityForResult(intent, 2);
    }


    /**
     * Wraps the one item in a list so the shared FileInfoTask can show it, with the size computed
     * off the main thread.
     */
    @Override
    public void onInfo(Context context, FileInfo item) {
        List<FileInfo> files = new ArrayList<>();
        files.add(item);
        FileInfoTask fileInfoTask = new FileInfoTask(this, (ArrayList<FileInfo>) files);
        fileInfoTask.execute(new String[0]);
    }

    /**
     * Files get RenameItemTask with the extension appended to the new name. Folders get
     * RenameCopyTask with the name exactly as typed.
     */
    @Override
    public void onRename(Context context, final FileInfo item, final String extension) {
        // Requests SD card access first, since both rename tasks can end up in
        // StorageHelper.renameDocument.
        StorageHelper.requestSdCardAccess(Directory_Activity.this);

        // Each rename starts from an empty scanPaths.
        scanPaths.clear();
        if (item.isFile()) {
            final File file = new File(item.getPath());
            RenameDialog primaryDialog = new RenameDialog(new RenameDialog.RenameDialogListener() {
                @Override
                public void onRename(View view, Dialog dialog, String fileName) {
                    new RenameItemTask(Directory_Activity.this, view, dialog, fileName, item, extension, file)
                            .execute(new String[0]);
                }
            });
            Bundle args = new Bundle();

            // The dialog is prefilled with the name up to its last dot, e.g. "notes.backup.txt"
            // becomes "notes.backup". A name without a dot makes substring throw on index -1, and
            // the full name is used.
            String folderName;
            try {
                folderName = item.getName().substring(0, item.getName().lastIndexOf("."));
            } catch (Exception e) {
                folderName = item.getName();
            }
            args.putString("DirectoryName", folderName);
            primaryDialog.setArguments(args);
            // Showing can throw once the activity state has been saved; the empty catch drops the
            // dialog then.
            try {
                primaryDialog.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
            }
        } else {
            final File file = new File(item.getPath());
            RenameDialog primaryDialog = new RenameDialog(new RenameDialog.RenameDialogListener() {
                @Override
                public void onRename(View view, Dialog dialog, String fileName) {
                    new RenameCopyTask(Directory_Activity.this, dialog, item, file, fileName)
                            .execute(new String[0]);
                }
            });

            // Folders are prefilled with their full name, dots included.
            Bundle args = new Bundle();
            args.putString("DirectoryName", item.getName());
            primaryDialog.setArguments(args);
            try {
                primaryDialog.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Primary means the tree id contains "primary", as in "primary:" or "primary:Download". Below
     * Lollipop it returns false before DocumentsContract is touched.
     */
    public boolean isPrimaryStorage(Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Matches by URI authority only; the path part of the URI is not looked at.
     */
    public boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Every CAB click is reported as handled without acting; the selection actions are the
     * multi_selected buttons wired in onCreate.
     */
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        return true;
    }

    /**
     * Closing the bar clears the adapter's selection.
     */
    @Override
    public boolean onCabFinished(com.afollestad.materialcab.MaterialCab cab) {
        adapter.clearSelections();
        return false;
    }

    @Override
    public boolean onCabCreated(com.afollestad.materialcab.MaterialCab cab, Menu menu) {

        return false;
    }

    /**
     * Marks a single item for moving: pathHistory holds just its path, and previousIndex 1 shows
     * the move button, which later runs MoveFilesTask into whatever folder is current then.
     */
    @Override
    public void onMove(Context context, FileInfo item) {
        MainActivity.pathHistory.clear();
        MainActivity.pathHistory.add(item.getPath());
        // The list was just given one element, so this test always passes here.
        if (MainActivity.pathHistory.size() != 0) {
            MainActivity.previousIndex = 1;
        }
        if (MainActivity.previousIndex == 1) {
            copyButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the paths queued in scanPaths to the media scanner on a worker thread and clears the
     * list afterwards. The scan callbacks only log.
     */
    @SuppressLint("StaticFieldLeak")
    public class MediaScanTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] p1) {
            return scanCollectedPaths((String[]) p1);
        }

        protected String scanCollectedPaths(String... params) {
            String[] paths = scanPaths.toArray(new String[scanPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), paths,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Scan Files----->>>>", "" + uri);
                        }
                    });
            scanPaths.clear();
            return null;
        }
    }

    /**
     * Renames a folder. Below the internal storage root it copies the tree to the new name with
     * commons-io and then deletes the old tree; elsewhere it uses StorageHelper.renameDocument.
     * Old paths are then dropped from the media store, new ones scanned, and the parent folder
     * reloaded.
     */
    @SuppressLint("StaticFieldLeak")
    public class RenameCopyTask extends AsyncTask {
        Context context;
        Dialog dialog;
        FileInfo item;
        File source;
        String resultPath;
        String newName;
        Boolean success = false;

        RenameCopyTask(Context context, Dialog dialog, FileInfo item, File source, String newName) {
            this.context = context;
            this.dialog = dialog;
            this.item = item;
            this.source = source;
            this.newName = newName;
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return moveItem((String[]) p1);
        }

        @Override
        protected void onPostExecute(Object o) {
            showMoveResult((String) o);
        }

        /**
         * deletePaths is cleared but not scanPaths, which onRename already cleared before the
         * dialog opened.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            deletePaths.clear();
            try {
                // Blocks touches on the activity window while the work runs; showMoveResult clears
                // the flag.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
        }


        /**
         * Runs on the worker thread; basePath is the item's parent, e.g.
         * "/storage/emulated/0/Music/Old" gives "/storage/emulated/0/Music".
         */
        protected String moveItem(String... params) {
            String basePath = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
            // The new path is basePath followed by targetName.getAbsolutePath(); showMoveResult
            // repeats the same expression to report it.
            File targetName = new File(newName);
            // The old folder and everything under it are queued before anything changes, while the
            // tree can still be listed.
            deletePaths.add(source.getAbsolutePath());
            try {
                if (source.isDirectory()) {
                    collectDeletePaths(source);
                }
            } catch (Exception e) {
            }
            // The source test includes the trailing slash, so only entries below the internal
            // storage root take the direct file path. Anything else is renamed through
            // StorageHelper.renameDocument instead.
            if (source.getAbsolutePath().contains("/storage/emulated/0/")) {

                try {
                    org.apache.commons.io.FileUtils.copyDirectory(source, new File(basePath + targetName.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    // success is set only if this second call returns without an IOException. A
                    // failure in the first call is logged and ends the task before this one, so the
                    // source stays.
                    org.apache.commons.io.FileUtils.deleteDirectory(source);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (StorageHelper.renameDocument(context, source, newName)) {
                success = true;
            }

            // The new location is queued for scanning, recursively for a folder, whether or not
            // the rename succeeded.
            File targetFile = new File(basePath + targetName.getAbsolutePath());
            scanPaths.add(targetFile.getAbsolutePath());
            try {
                if (targetFile.isDirectory()) {
                    collectScanPaths(targetFile);
                }
            } catch (Exception e) {
            }

            // Each old path is scanned; when the scanner returns a content URI for a record it
            // still holds, that record is deleted through the content resolver.
            String[] paths = deletePaths.toArray(new String[deletePaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), paths,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Delete -->>>", "" + path);
                            if (uri != null) {
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
            String[] paths_add = scanPaths.toArray(new String[scanPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), paths_add,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Update -->>>", "" + path);
                        }
                    });
            // resultPath stays null when a failed copy returned early, and showMoveResult then
            // skips both reloads.
            resultPath = basePath;
            return null;

        }

        /**
         * Runs on the main thread: dismisses the dialog, toasts the new path or "Fail", reloads
         * when resultPath is set and re-enables touches.
         */
        protected void showMoveResult(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
            } catch (Exception e) { }
            Toast.makeText(success ? Directory_Activity.this : getApplicationContext(),
                    success ? "" + (new File(resultPath + (new File(newName)).getAbsolutePath())).getAbsolutePath() : "Fail",
                    Toast.LENGTH_SHORT).show();
            if (resultPath != null) {
                // Reloads the current folder and then the rename's parent; the second call decides
                // what is shown. rootPath is re-read from the intent in between.
                loadDirectory(currentPath);
                rootPath = getIntent().getStringExtra("storage");

                loadDirectory(resultPath);
            }
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) { }
        }
    }

    /**
     * Renames one file. It tries File.renameTo first and falls back to
     * StorageHelper.renameDocument with the same new name. If the file's path was on the copy/move
     * clipboard the clipboard is emptied, since that path no longer exists.
     */
    @SuppressLint("StaticFieldLeak")
    public class RenameItemTask extends AsyncTask {
        Context context;
        View view;
        Dialog dialog;
        String newName;
        FileInfo item;
        File file;
        String extension;
        Boolean success = false;

        RenameItemTask(Context context, View view, Dialog dialog, String newName, FileInfo item, String extension, File file) {
            this.context = context;
            this.view = view;
            this.dialog = dialog;
            this.newName = newName;
            this.item = item;
            this.extension = extension;
            this.file = file;
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return renameItem((String[]) p1);
        }

        @Override
        protected void onPostExecute(Object o) {
            showRenameResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
        }


        protected String renameItem(String... params) {

            String basePath = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
            // The extension is appended exactly as the adapter passed it, e.g. "trip" + ".jpg"
            // gives "trip.jpg".
            File targetName = new File(newName + extension);
            scanPaths.add(item.getPath());
            if (file.renameTo(new File(basePath + targetName.getAbsolutePath()))) {
                success = true;
                // Clearing pathHistory and setting previousIndex 0 makes showRenameResult hide
                // both paste buttons.
                for (int i = 0; i < MainActivity.pathHistory.size(); i++) {
                    if (file.getAbsolutePath().equals(MainActivity.pathHistory.get(i))) {
                        MainActivity.pathHistory.clear();
                        MainActivity.previousIndex = 0;
                    }
                }
            } else if (StorageHelper.renameDocument(context, file, newName + extension)) {
                success = true;
                for (int i = 0; i < MainActivity.pathHistory.size(); i++) {
                    if (file.getAbsolutePath().equals(MainActivity.pathHistory.get(i))) {
                        MainActivity.pathHistory.clear();
                        MainActivity.previousIndex = 0;
                    }
                }
            }
            // The old path's media record is deleted once the scanner reports it, then the new
            // path is scanned so the store lists the renamed file.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{item.getPath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
            // Built from file.getParent(), the same folder as basePath, so it names the rename
            // target.
            File file_new = new File(file.getParent() + "/" + newName + extension);
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file_new.getAbsolutePath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Rename File -->>", "Sacn File --->>>>>" + path);
                        }
                    });
            return null;
        }

        /**
         * Re-enables touches, toasts the new path or "Fail", hides the paste buttons if the
         * clipboard was emptied, reloads and dismisses the rename dialog.
         */
        protected void showRenameResult(String result) {
            super.onPostExecute(result);
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) { }

            Toast.makeText(context, success ? "" + (new File(file.getParent() + "/" + newName + extension)).getAbsolutePath() : "Fail",
                    Toast.LENGTH_SHORT).show();
            if (MainActivity.previousIndex == 0) {
                copyButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
            }
            loadDirectory(currentPath);

            rootPath = getIntent().getStringExtra("storage");

            try {
                dialog.dismiss();
            } catch (Exception e) { }
        }
    }

    /**
     * Moves each path in sources into targetDir, choosing per item between java.io or commons-io
     * calls and StorageHelper by whether source and target lie under "/storage/emulated/0".
     * Progress goes to progressText, touches are blocked, and busy holds the back key until
     * showMoveResult.
     */
    @SuppressLint("StaticFieldLeak")
    public class MoveFilesTask extends AsyncTask {
        Context context;
        ArrayList<String> sources;
        String targetDir;
        Boolean success = false;
        /**
         * Set by moveRecursive when any copy step throws. It is reset before each source, so one
         * failed folder does not stop later folders from deleting their source.
         */
        Boolean copyFailed = false;

        MoveFilesTask(Context context, ArrayList<String> sources, String targetDir) {
            this.context = context;
            this.sources = sources;
            this.targetDir = targetDir;
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return moveFiles((String[]) p1);
        }

        @Override
        protected void onPostExecute(Object o) {
            showMoveResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Both path lists are emptied so the final scans cover this move only.
            scanPaths.clear();
            deletePaths.clear();
            busy = true;
            try {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        /**
         * Shows the last value published, e.g. 50 becomes "50%".
         */
        protected void updateProgress(Integer... progress) {
            String i = progress[progress.length - 1].toString();
            progressText.setText(i + "%");
        }

        /**
         * Copies source into the folder targetFile under the same name with one
         * FileChannel.transferTo call, then deletes the source with java.io. The finally block
         * closes both channels even if the copy throws; closing the input channel twice has no
         * further effect.
         */
        private void transferFile(File source, File targetFile) throws IOException {
            File mFile = new File(targetFile, source.getName());
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;
            try {
                outputChannel = new FileOutputStream(mFile).getChannel();
                inputChannel = new FileInputStream(source).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                inputChannel.close();
                source.delete();
            } finally {
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();
            }

        }

        /**
         * Runs on the worker thread, one source at a time, then scans the collected old and new
         * paths.
         */
        protected String moveFiles(String... params) {
            for (int i = 0; i < sources.size(); i++) {
                File source = new File(sources.get(i));
                // targetFile is the destination entry with the source's name, used afterwards for
                // scanning.
                File targetName = new File(targetDir);
                File targetFile = new File(targetName + "/" + source.getName());
                // A source equal to the target folder, compared ignoring case, is skipped and
                // publishes no progress.
                if (!sources.get(i).equalsIgnoreCase(targetDir)) {
                    copyFailed = false;
                    deletePaths.add(source.getAbsolutePath());
                    try {
                        if (source.isDirectory()) {
                            collectDeletePaths(source);
                        }
                    } catch (Exception e) {
                    }
                    if (source.isFile()) {
                        // The source test keeps the trailing slash while the target test drops it,
                        // so the internal root itself counts as an internal target but not as an
                        // internal source.
                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    // Both ends internal: a single File.renameTo, where false
                                    // leaves success unchanged.
                                    if (source.renameTo((new File(targetFile.getAbsolutePath())))) success = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                // Internal to SD card: StorageHelper moves the file into the
                                // target, and the source is then deleted through StorageHelper
                                // too.
                                if (StorageHelper.moveFile(context, source, targetName)) {
                                    StorageHelper.deleteFile(context, source);
                                    success = true;
                                }
                            }
                        } else {

                            // SD card to internal: transferFile streams the bytes, then
                            // StorageHelper.deleteFile removes the source; an IOException skips
                            // the delete and leaves success unchanged.
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    transferFile(source, targetName);
                                    StorageHelper.deleteFile(context, source);
                                    success = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // SD card to SD card: StorageHelper.moveFile alone, and its result
                                // decides success.
                                if (StorageHelper.moveFile(context, source, targetName)) {
                                    success = true;
                                }
                            }
                        }
                        // The destination path is queued for scanning whichever branch ran and
                        // whether or not it succeeded.
                        scanPaths.add(targetFile.getAbsolutePath());
                    } else {

                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {

                                // Copy first and delete only if no step of the copy failed, so a
                                // partial copy leaves the original in place. success is then
                                // overwritten by this folder's outcome.
                                moveRecursive(source.getAbsolutePath(), targetName.getAbsolutePath());
                                try {
                                    if (!copyFailed) org.apache.commons.io.FileUtils.forceDelete(source);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                success = !copyFailed;

                            } else {
                                if (StorageHelper.moveDirectory(context, source, targetName)) {
                                    success = true;
                                }
                            }
                        } else {
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {
                                moveRecursive(source.getAbsolutePath(), targetName.getAbsolutePath());
                                // Same order as above, but the SD card source is removed through
                                // StorageHelper.deleteRecursively.
                                if (!copyFailed) StorageHelper.deleteRecursively(Directory_Activity.this, source.getAbsolutePath());
                                success = !copyFailed;
                            } else {
                                if (StorageHelper.moveDirectory(context, source, targetName)) {
                                    success = true;
                                }
                            }
                        }
                    }
                    try {
                        // For a moved folder every path below the new location is queued for
                        // scanning.
                        File tmpFile = new File(targetName + "/" + source.getName());
                        if (tmpFile.isDirectory()) {
                            collectScanPaths(tmpFile);
                        }
                    } catch (Exception e) {
                    }
                    // Uses the index of the item just handled rather than the count finished, so
                    // with 4 sources the values are 0, 25, 50 and 75.
                    publishProgress(new Integer[]{i * 100 / sources.size()});
                }
            }
            // Old paths: each record the scanner still returns a URI for is deleted.
            String[] paths = deletePaths.toArray(new String[deletePaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), paths,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
            // New paths: after each scan a MEDIA_MOUNTED broadcast with the path's file URI is
            // sent, and a failure to send is ignored.
            String[] paths_add = scanPaths.toArray(new String[scanPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), paths_add,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
                            } catch (Exception e) {

                            }
                        }
                    });

            return null;
        }

        /**
         * Copies only; the caller deletes the source afterwards. The entry is recreated under
         * destinationDirectoryPath with the same name. mkdir creates a single level, which is enough
         * because a directory is always visited before its children. source.list() is null for an
         * unlistable directory, and the resulting exception is caught and logged, ending this
         * branch.
         * A file that can't be copied throws too. Either failure sets copyFailed, and the caller
         * then keeps the source and reports failure.
         */
        void moveRecursive(String sourceDirectoryLocation, String destinationDirectoryPath) {
            try {
                File source = new File(sourceDirectoryLocation);
                File d = new File(destinationDirectoryPath, source.getName());
                String destinationPath = d.toString();
                File destination = new File(destinationPath);
                if (source.isDirectory() == false) {
                    // commons-io copyFile creates missing parent folders and overwrites an
                    // existing file.
                    org.apache.commons.io.FileUtils.copyFile(source, destination);
                    success = true;
                } else {
                    if (destination.exists() == false) {
                        destination.mkdir();
                    }

                    // list() gives names only, so each is joined back to source before recursing.
                    String files[] = source.list();

                    for (String file : files) {
                        //recursive copy
                        String srcFile = new File(source, file).toString();
                        String dstFile = destination.toString();
                        moveRecursive(srcFile, dstFile);
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                copyFailed = true;
            }
        }

        /**
         * Releases busy, re-enables touches, hides the progress views, toasts the outcome, ends
         * the move state (previousIndex 0, move button hidden) and reloads the current folder.
         * pathHistory keeps its entries, and onResume hides both buttons because previousIndex is
         * 0.
         */
        protected void showMoveResult(String result) {
            super.onPostExecute(result);
            busy = false;
            try {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }

            loadingIndicator.hide();
            loadingIndicator.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);

            Toast.makeText(success ? getApplicationContext() : getApplicationContext(),
                    success ? "Move SecessFully " : "Fail", Toast.LENGTH_SHORT).show();

            MainActivity.previousIndex = 0;
            moveButton.setVisibility(View.GONE);
            rootPath = getIntent().getStringExtra("storage");

            loadDirectory(currentPath);
        }
    }

    /**
     * Copies each path in sources into targetDir and keeps the sources. Routing matches
     * MoveFilesTask, with copyRecursive and the static copyFile for folders copied by direct file
     * access.
     */
    @SuppressLint("StaticFieldLeak")
    public class CopyFilesTask extends AsyncTask {
        Context context;
        ArrayList<String> sources;
        String targetDir;
        Boolean success = false;
        Boolean copyFailed = false;

        CopyFilesTask(Context context, ArrayList<String> sources, String targetDir) {
            this.context = context;
            this.sources = sources;
            this.targetDir = targetDir;
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return copyFiles((String[]) p1);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCopyResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Only scanPaths is cleared, since this task never fills deletePaths.
            scanPaths.clear();
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            // progressText starts at 0% before the first publish.
            progressText.setText("0%");
            progressText.setVisibility(View.VISIBLE);
            busy = true;
            try {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        protected void updateProgress(Integer... progress) {
            String i = progress[progress.length - 1].toString();
            progressText.setText(i + "%");
        }

        protected String copyFiles(String... params) {
            File targetName = new File(targetDir);
            for (int i = 0; i < sources.size(); i++) {
                // A source equal to the target is skipped as in MoveFilesTask.
                if (!sources.get(i).equalsIgnoreCase(targetDir)) {
                    File source = new File(sources.get(i));
                    File targetFile = new File(targetName + "/" + source.getName());
                    // The source path, and for a folder everything under it, is queued for
                    // scanning; the target side is collected after the loop.
                    scanPaths.add(source.getAbsolutePath());
                    try {
                        if (source.isDirectory()) {
                            collectScanPaths(source);
                        }
                    } catch (Exception e) {
                    }
                    if (source.isFile()) {
                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    // FileUtils.copyFileToDirectory keeps the file name inside
                                    // targetName.
                                    org.apache.commons.io.FileUtils.copyFileToDirectory(source, targetName);
                                    success = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Internal source to SD card goes through StorageHelper.copyFile
                                // with this activity as context.
                                if (StorageHelper.copyFile(Directory_Activity.this, source, targetName)) {
                                    success = true;
                                }
                            }
                        } else {
                            // Any source to an internal target uses commons-io and only SD card
                            // targets go through StorageHelper, so for files the source test does
                            // not change which call runs.
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {
                                try {
                                    org.apache.commons.io.FileUtils.copyFileToDirectory(source, targetName);
                                    success = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                if (StorageHelper.copyFile(Directory_Activity.this, source, targetName)) {
                                    success = true;
                                }
                            }
                        }

                    } else {
                        if (source.getAbsolutePath().contains("/storage/emulated/0/")) {
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {
                                copyRecursive(source.getAbsolutePath(), targetName.getAbsolutePath());

                            } else {
                                if (!StorageHelper.copyDirectory(Directory_Activity.this, source, targetName)) copyFailed = true;
                            }
                        } else {
                            if (targetName.getAbsolutePath().contains("/storage/emulated/0")) {
                                copyRecursive(source.getAbsolutePath(), targetName.getAbsolutePath());
                            } else {
                                if (!StorageHelper.copyDirectory(Directory_Activity.this, source, targetName)) copyFailed = true;
                            }
                        }

                        // For folders success follows copyFailed. For files only a successful call
                        // sets it, so a later failed file does not undo an earlier success.
                        success = !copyFailed;
                    }
                    publishProgress(new Integer[]{i * 100 / sources.size()});
                }
            }
            // The whole target folder, not only the copied entries, is queued for scanning.
            try {
                if (targetName.isDirectory()) {
                    collectScanPaths(targetName);
                } else {
                    scanPaths.add(targetName.getAbsolutePath());
                }
            } catch (Exception e) {
            }
            String[] paths_add = scanPaths.toArray(new String[scanPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), paths_add,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            return null;
        }

        /**
         * Same walk as moveRecursive: files go through copyFile, directories are created with
         * mkdir before their children are copied, and nothing is deleted. A failure sets
         * copyFailed.
         */
        void copyRecursive(String sourceDirectoryLocation, String destinationDirectoryPath) {
            try {
                File source = new File(sourceDirectoryLocation);
                File d = new File(destinationDirectoryPath, source.getName());
                String destinationPath = d.toString();
                File destination = new File(destinationPath);
                if (source.isDirectory() == false) {
                    // Files are copied with the activity's static copyFile.
                    copyFile(source, destination);
                    success = true;
                } else {
                    if (destination.exists() == false) {
                        destination.mkdir();
                    }

                    String files[] = source.list();

                    for (String file : files) {
                        //recursive copy
                        String srcFile = new File(source, file).toString();
                        String dstFile = destination.toString();
                        copyRecursive(srcFile, dstFile);
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                copyFailed = true;
            }
        }

        /**
         * Releases busy, re-enables touches, hides the progress views, toasts the outcome and
         * reloads the current folder.
         */
        protected void showCopyResult(String result) {
            super.onPostExecute(result);
            busy = false;
            try {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            loadingIndicator.hide();
            loadingIndicator.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            Toast.makeText(success ? getApplicationContext() : getApplicationContext(),
                    success ? "Copy SecessFully " : "Fail", Toast.LENGTH_SHORT).show();

            // previousIndex 0 and a hidden copy button end the paste; pathHistory keeps its
            // entries, and onResume hides both buttons because previousIndex is 0.
            MainActivity.previousIndex = 0;
            copyButton.setVisibility(View.GONE);

            rootPath = getIntent().getStringExtra("storage");

            loadDirectory(currentPath);
        }
    }

    /**
     * Deletes the chosen items while the delete dialog shows its loader. Items under an internal
     * root go through java.io; others through StorageHelper, deleteFile for files and
     * deleteWithMediaStore for folders. Media records of removed paths are then deleted, and a
     * removed path found on the copy/move clipboard empties it.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask {
        Context context;
        ArrayList<FileInfo> items;
        TextView countText = null;
        Dialog dialog;
        Boolean success = false;

        AVLoadingIndicatorView loader;
        View view;
        /**
         * True when a deleted path was in pathHistory; showDeleteResult then hides both paste
         * buttons.
         */
        Boolean deletedAny = false;

        DeleteTask(Context context, ArrayList<FileInfo> items, TextView countText, Dialog dialog, AVLoadingIndicatorView loader, View view) {
            this.context = context;
            this.countText = countText;
            this.items = items;
            this.dialog = dialog;
            this.loader = loader;
            this.view = view;
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return deleteItems((String[]) p1);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDeleteResult((String) o);
        }

        /**
         * Blocks touches on both the dialog and the activity and makes the dialog non-cancelable,
         * so it can't be dismissed mid-delete. showDeleteResult lifts the flags.
         */
        @Override
        protected void onPreExecute() {
            deletePaths.clear();
            busy = true;
            try {
                dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
            dialog.setCancelable(false);
            countText.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            loader.show();
        }

        protected String deleteItems(String... params) {
            for (int i = 0; i < items.size(); i++) {
                File target = new File(items.get(i).getPath());
                // Queued before deleting, since collectDeletePaths must list the folder while it
                // still exists.
                deletePaths.add(target.getAbsolutePath());
                try {
                    if (target.isDirectory()) {
                        collectDeletePaths(target);
                    }
                } catch (Exception e) {
                }
                // The direct java.io deletion runs for the roots on internal storage
                // ("/storage/emulated/0/" and its Download folder). Every other root, the SD card's,
                // goes through StorageHelper.
                if (rootPath.startsWith("/storage/emulated/0/")) {
                    if (target.isDirectory()) {
                        // success is set for any folder regardless of what deleteRecursive
                        // removed.
                        deleteRecursive(target.getAbsolutePath());
                        success = true;
                    } else {

                        if (target.delete()) {
                            success = true;
                        }
                    }
                    for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                        String path = MainActivity.pathHistory.get(j);
                        if (path.equals(target.getAbsolutePath())) {
                            MainActivity.pathHistory.clear();
                            MainActivity.previousIndex = 0;
                            deletedAny = true;
                        }
                    }
                } else {
                    if ((target.isFile() ? StorageHelper.deleteFile(context, target) : StorageHelper.deleteWithMediaStore(context, target))) {
                        success = true;
                    }
                }
                // Runs for every item whichever route deleted it, and whether or not the delete
                // succeeded.
                for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                    String path = MainActivity.pathHistory.get(j);
                    if (path.equals(target.getAbsolutePath())) {
                        MainActivity.pathHistory.clear();
                        MainActivity.previousIndex = 0;
                        deletedAny = true;
                    }
                }
            }
            // collectDeletePaths adds a folder twice and callers add the root again; the set keeps
            // one copy of each, in no fixed order.
            Set<String> set = new HashSet<>(deletePaths);
            deletePaths = new ArrayList<>(set);
            String[] paths = deletePaths.toArray(new String[deletePaths.size()]);
            for (int i = 0; i < paths.length; i++) {
                // One scan per path. Any exception from the delete call, including for a path with
                // no record, is swallowed.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{paths[i]},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                try {
                                    getContentResolver().delete(uri, null, null);

                                } catch (Exception e) {

                                }
                            }
                        });
            }
            deletePaths.clear();
            return null;
        }

        /**
         * Depth-first: each child is deleted by recursion and collected in fList, then every entry
         * in fList, ending with the folder itself, gets another delete call, so the folder is
         * empty when it is removed. An unlistable folder returns early and stays. Return values of
         * delete are ignored.
         */
        void deleteRecursive(String targetLocation) {
            File fileOrDirectory = new File(targetLocation);
            ArrayList<File> fList = new ArrayList<File>();
            if (fileOrDirectory.isDirectory()) {
                if (fileOrDirectory.exists()) {
                    File[] f = fileOrDirectory.listFiles();
                    if (f != null) {
                        for (int i = 0; i < f.length; i++) {
                            deleteRecursive(f[i].getPath());
                            fList.add(f[i]);
                        }
                    } else {
                        return;
                    }
                }
                fList.add(fileOrDirectory);
                for (File file : fList) {
                    file.delete();
                }
            } else {
                fileOrDirectory.delete();
            }
        }

        /**
         * Re-enables touches and clears the selection before the reload; the dialog dismissal and
         * the toast are skipped if the activity is finishing.
         */
        protected void showDeleteResult(String result) {
            busy = false;
            try {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
            super.onPostExecute(result);
            if (deletedAny) {
                copyButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
            }
            loader.hide();
            loader.setVisibility(View.GONE);

            adapter.clearSelections();

            loadDirectory(currentPath);
            if (!isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) { }

                Toast.makeText(success ? context : context, success ? "Delete Sucessfully" : "Can't Delete", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Shows name, date, total size and child counts for one or more items in an AlertDialog.
     * onPreExecute builds the dialog and fills name and date, computeSize adds up sizes on a
     * worker thread and writes the size text, and showInfo adds the counts and shows the dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class FileInfoTask extends AsyncTask {
        Long totalSize = 0L;
        Context context;
        ArrayList<FileInfo> items;

        TextView nameText;
        TextView pathText;
        TextView sizeText;
        TextView resolutionText;
        AlertDialog infoDialog;

        FileInfoTask(Context context, ArrayList<FileInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return computeSize((String[]) p1);
        }

        @Override
        protected void onPostExecute(Object o) {
            showInfo((String) o);
        }

        @Override
        protected void onPreExecute() {
            View modelBottomSheet = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet, null);
            infoDialog = new AlertDialog.Builder(Directory_Activity.this).create();
            infoDialog.setView(modelBottomSheet);
            TextView tv_name = (TextView) modelBottomSheet.findViewById(R.id.name);
            TextView tv_path = (TextView) modelBottomSheet.findViewById(R.id.path);
            TextView tv_size = (TextView) modelBottomSheet.findViewById(R.id.size);
            TextView tv_resolution = (TextView) modelBottomSheet.findViewById(R.id.resolution);
            // Labels are reused from the layout: the path row shows the date and the resolution
            // row shows the content counts.
            tv_path.setText("Date :-       ");
            tv_resolution.setText("Content :-      ");
            nameText = (TextView) modelBottomSheet.findViewById(R.id.name_text);
            pathText = (TextView) modelBottomSheet.findViewById(R.id.path_text);
            sizeText = (TextView) modelBottomSheet.findViewById(R.id.size_text);
            resolutionText = (TextView) modelBottomSheet.findViewById(R.id.resolution_text);

            // With several items selected, the name and date shown come from the first one only.
            // The size covers all of them.
            nameText.setText(items.get(0).getName());
            pathText.setText(items.get(0).getDateText());
            TextView tv_modify = (TextView) modelBottomSheet.findViewById(R.id.lmodify);

            TextView tv_modify_text = (TextView) modelBottomSheet.findViewById(R.id.lmodify_text);
            // The last-modified row is hidden, since the date already appears in the path row.
            tv_modify.setVisibility(View.GONE);
            tv_modify_text.setVisibility(View.GONE);

            folderCount = 0;
            fileCount = 0;
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        }

        /**
         * Files add their own length and folders go through accumulateSize. The text counts KB
         * units up to 1024, then MB units up to 1024, then GB units, each truncated by integer
         * division.
         */
        protected String computeSize(String... params) {
            com.filesize.util.unit.SizeUnit unit = com.filesize.util.unit.SizeUnit.KB;
            com.filesize.util.unit.SizeUnit unit_mb = com.filesize.util.unit.SizeUnit.MB;
            com.filesize.util.unit.SizeUnit unit_gb = com.filesize.util.unit.SizeUnit.GB;
            for (int i = 0; i < items.size(); i++) {
                File target = new File(items.get(i).getPath());
                // A selected plain file adds its length without touching fileCount, so the counts
                // describe only the contents of selected folders.
                if (target.isDirectory()) {
                    accumulateSize(target);

                } else {
                    totalSize += target.length();
                }
            }

            if ((int) (totalSize / unit.bytes()) > 1024) {
                if ((int) (totalSize / unit_mb.bytes()) > 1024)
                    sizeText.setText((int) (totalSize / unit_gb.bytes()) + "gb");
                else
                    sizeText.setText((int) (totalSize / unit_mb.bytes()) + "mb");

            } else {
                sizeText.setText((int) (totalSize / unit.bytes()) + "kb");
            }

            return null;
        }

        /**
         * Looks one level deep only. Subdirectory contents are not walked, and a subdirectory
         * contributes only the length reported for the directory entry itself. The counts live in
         * activity fields that onPreExecute resets. A folder that can't be listed adds nothing.
         */
        void accumulateSize(File target) {
            if (target.isDirectory()) {
                File[] files = target.listFiles();
                if (files == null) return;
                for (File f : files) {
                    if (f.isFile()) {
                        f.length();
                        totalSize += f.length();
                        fileCount++;
                    } else {
                        f.length();
                        totalSize += f.length();
                        folderCount++;
                    }
                }
            } else if (target.isFile()) {
                target.length();
                totalSize += target.length();
                fileCount++;
            }
        }


        /**
         * Hides the loader, writes the folder and file counts, shows the dialog and clears the
         * adapter selection once the dialog is dismissed.
         */
        protected void showInfo(String result) {
            super.onPostExecute(result);
            loadingIndicator.hide();
            loadingIndicator.setVisibility(View.GONE);
            resolutionText.setText("Folder is (" + folderCount + ") ,file is (" + fileCount + ")");
            infoDialog.show();
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adapter.clearSelections();

                }
            });
        }
    }

    /**
     * Post-order walk: every descendant is added, then the folder. A folder is added twice and a
     * file once, and only DeleteTask removes repeats. An unlistable folder makes listFiles return
     * null and the loop throw, which each caller catches, ending the walk there.
     */
    public void collectDeletePaths(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                collectDeletePaths(c);
            }
            deletePaths.add(f.getAbsolutePath());
        }
        deletePaths.add(f.getAbsolutePath());
    }

    /**
     * Each child is added before the walk descends into it, then the folder itself twice, so a
     * file below the start appears twice and a folder three times. The media scanner receives the
     * list as is, and an unlistable folder throws as in collectDeletePaths.
     */
    public void collectScanPaths(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                scanPaths.add(c.getAbsolutePath());
                collectScanPaths(c);
            }
            scanPaths.add(f.getAbsolutePath());
        }
        scanPaths.add(f.getAbsolutePath());
    }

    /**
     * A tap either toggles selection or opens the entry. Folders become the current path, and
     * files are handled by their lowercase extension.
     */
    @Override
    public void onItemClick(int position) {
        // While anything is selected, a tap is passed to adapter.toggleSelection(position) instead of opening
        // the entry.
        if (adapter.getSelectedPositions().size() > 0) {
            adapter.toggleSelection(position);
            return;
        }

        // targetName.canRead() gates every file type, so an unreadable file does nothing.
        String path = items.get(position).getPath();
        File targetName = new File(path);
        // An entry whose isFile() is false is loaded as the new current path. The rest
        // are dispatched on their extension below.
        if (!items.get(position).isFile()) {
            currentPath = items.get(position).getPath();
            loadDirectory(currentPath);
        } else if (targetName.canRead()) {
            try {
                // The extension runs from the last dot in the path, e.g. "/x/Song.MP3" gives
                // ".MP3", matched after lowercasing. A path without a dot makes substring throw,
                // and the empty catch ignores the tap.
                int index = items.get(position).getPath().lastIndexOf(".");
                String extension = items.get(position).getPath().substring(index);
                Intent intent = null;

                switch (extension.toLowerCase()) {
                    case ".mkv":
                    case ".avi":
                    case ".flv":
                    case ".wmv":
                    case ".mov":
                    case ".3gp":
                    case ".divx":
                    case ".mp4":
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                            intent = new Intent();
                            intent.setDataAndType(android.support.v4.content.FileProvider.getUriForFile(this, this.getPackageName() + ".provider", (new File(items.get(position).getPath()))), "video/*");
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else {
                            intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(items.get(position).getPath())), "video/*");
                        }
                        break;
                    case ".jpeg":
                    case ".img":
                    case ".bmp":
                    case ".png":
                    case ".gif":
                    case ".tiff":
                    case ".jpg":
                        // Images open in ImageViewerActivity with the path passed as an extra
                        // rather than through another app.
                        Intent intent1 = new Intent(getApplicationContext(), ImageViewerActivity.class);
                        intent1.putExtra("id", 0);
                        intent1.putExtra("id_or_path", 1);
                        intent1.putExtra("path", targetName.getAbsolutePath());
                        startActivity(intent1);
                        break;
                    case ".pdf":
                    case ".doc":
                    case ".docx":
                    case ".xlsx":
                    case ".xls":
                    case ".ppt":
                    case ".pptx":
                    case ".html":
                    case ".xml":
                    case ".css":
                    case ".psd":
                    case ".svg":
                    case ".txt":
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            // The MIME type comes from the extension without its dot. The activity
                            // is started from the application context, which requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            String support_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
                            Uri file = android.support.v4.content.FileProvider.getUriForFile(this, this.getPackageName() + ".provider", (new File(items.get(position).getPath())));
                            Intent newIntent = new Intent();
                            newIntent.setDataAndType(file, support_type);
                            newIntent.setAction(Intent.ACTION_VIEW);
                            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(newIntent);
                        } else {
                            String support_type= MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
                            Intent objIntent = new Intent(Intent.ACTION_VIEW);
                            objIntent.setDataAndType(Uri.fromFile(new File(items.get(position).getPath())), support_type);
                            startActivity(objIntent);
                        }
                        break;
                    case ".mp3":
                    case ".wav":
                        AudioPlayerDialog audioDialog = new AudioPlayerDialog();
                        Bundle args = new Bundle();
                        args.putLong("_id", items.get(position).getSize());
                        args.putString("path", items.get(position).getPath());
                        args.putString("name", items.get(position).getName());
                        args.putInt("id_or_path", 1);

                        audioDialog.setArguments(args);
                        audioDialog.show(getSupportFragmentManager(), "");

                        break;


                    // The archive is opened with zip4j to check encryption before the dialog
                    // shows, choosing the password dialog for encrypted archives; confirming
                    // reloads the folder.
                    case ".zip":

                        ZipDialog dialog = new ZipDialog(new ZipDialog.ZipDialogListener() {
                            @Override
                            public void onConfirm(View v, Dialog d) {
                                loadDirectory(currentPath);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel(View v, Dialog d) {
                                d.dismiss();
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("_targetLocation", targetName.getPath());
                        bundle.putString("_zipFile", targetName.getAbsolutePath());

                        boolean isPassword = new net.lingala.zip4j.core.ZipFile(targetName.getPath()).isEncrypted();
                        bundle.putString("dialog_name", isPassword ? "password_dialog" : "unzip_dialog");
                        dialog.setArguments(bundle);
                        dialog.show(getSupportFragmentManager(), "");
                        break;
                    case ".rar":
                        // Confirm does nothing here; only cancel dismisses.
                        RarDialog rarDialog = new RarDialog(new RarDialog.RarDialogListener() {
                            @Override
                            public void onConfirm(View view, Dialog dialog) {

                            }

                            @Override
                            public void onCancel(View view, Dialog dialog) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) { }
                            }
                        });
                        Bundle args_1 = new Bundle();
                        args_1.putString("_targetLocation", targetName.getPath());
                        args_1.putString("_zipFile", targetName.getAbsolutePath());

                        rarDialog.setArguments(args_1);
                        rarDialog.show(getSupportFragmentManager(), "");
                        break;
                    // On API 26 and up the app must be allowed to install packages; without that
                    // the settings screen opens with request code 1 and the tap ends there.
                    // Otherwise the installer intent is started below with the package-archive
                    // MIME type.
                    case ".apk":

                        if (Build.VERSION.SDK_INT > 25) {
                            if (!getPackageManager().canRequestPackageInstalls()) {
                                Intent intent_1 = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                intent_1.setData(Uri.fromParts("package", getPackageName(), null));
                                intent_1.putExtra("index", position);
                                startActivityForResult(intent_1, 1);

                                return;
                            }
                            Uri uri = null;
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                uri = android.support.v4.content.FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", targetName);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(targetName);
                            }
                            Toast.makeText(Directory_Activity.this, targetName.getAbsolutePath() + "", Toast.LENGTH_SHORT).show();
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        } else {
                            Uri uri = null;
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                uri = android.support.v4.content.FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", targetName);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(new File(targetName.getAbsolutePath()));
                            }
                            Toast.makeText(Directory_Activity.this, targetName.getAbsolutePath() + "", Toast.LENGTH_SHORT).show();
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        }

                        break;
                    case ".vcf":
                        openVcf(new File(items.get(position).getPath()));
                        break;

                    default:
                        Toast.makeText(getApplicationContext(), "Can't read this file", Toast.LENGTH_SHORT).show();
                }
                // Only the video and APK branches leave intent set; the other branches start their
                // screens themselves.
                if (intent != null)
                    startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Marks a single item for copying: pathHistory holds just its path, and previousIndex 2 shows
     * the copy button.
     */
    @Override
    public void onCopy(Context context, FileInfo item) {
        MainActivity.pathHistory.clear();
        MainActivity.pathHistory.add(item.getPath());
        if (MainActivity.pathHistory.size() != 0) {
            MainActivity.previousIndex = 2;
        }
        if (MainActivity.previousIndex == 2) {
            moveButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Enters selection mode and starts a drag selection at the pressed row, so dragging extends
     * the selection over neighboring rows.
     */
    @Override
    public void onItemLongClick(int position) {
        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();
        recyclerView.setDragSelectActive(true, position);
    }

    /**
     * Requests SD card access, then shows the delete confirmation. Confirming runs DeleteTask with
     * the dialog's own count text, loader and view, which the task toggles while it runs.
     */
    @Override
    public void onDelete(Context context, FileInfo item) {

        StorageHelper.requestSdCardAccess(Directory_Activity.this);


        final ArrayList<FileInfo> items = new ArrayList<>();
        items.add(item);

        DeleteProgressDialog dialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
            @Override
            public void onDelete(View v, Dialog d, TextView c, AVLoadingIndicatorView l) {
                new DeleteTask(Directory_Activity.this, items, c, d, l, v).execute(new String[0]);
            }

            @Override
            public void onCancel(View v, Dialog d, TextView c, AVLoadingIndicatorView l) {
                try {
                    d.dismiss();
                } catch (Exception e) { }

            }
        });
        try {
            dialog.show(getSupportFragmentManager(), "");
        } catch (Exception e) {

        }

    }

    /**
     * Keeps the bars in step with the selection count. A count above zero creates the CAB once and
     * shows the selection bars; zero finishes the CAB, restores the normal toolbar and leaves
     * selection mode.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        if (count > 0) {
            if (selectionMode == null) {
                selectionMode = new com.afollestad.materialcab.MaterialCab(this, R.id.cab_stub)
                        .setMenu(R.menu.cab)
                        .setCloseDrawableRes(R.drawable.ic_close).start(this);
                selectionMode.getToolbar().setTitleTextColor(Color.BLACK);
            }

            selectionMode.setTitleRes(R.string.cab_title_x, count);
            toolbar.setVisibility(View.GONE);
            selectionMenu.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.VISIBLE);

        } else if (selectionMode != null && selectionMode.isActive()) {
            selectionMode.reset().finish();

            selectionMode = null;

        }
        if (count == 0) {
            selectionMenu.setVisibility(View.GONE);
            selectionToolbar.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }
        // The select-all icon changes when the count equals adapter.getItemCount().
        if (count == adapter.getItemCount()) {
            selectAllIcon.setImageResource(R.drawable.ic_select_all);
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_select_files);
        }
        selectedCount.setText("Selected  " + count);
    }

    /**
     * Reads the THEME int, 0 when unset, from the VALUES preferences and applies it. onCreate runs
     * this before setContentView so the layout inflates with that theme.
     */
    public void loadTheme() {
        MainActivity.valuesPrefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        ThemeHelper.setAppTheme(this, MainActivity.valuesPrefs.getInt("THEME", 0));
    }

    /**
     * Back is ignored while a task runs. Otherwise it first clears a selection, then climbs one
     * folder, e.g. "/storage/emulated/0/DCIM/Camera" goes to "/storage/emulated/0/DCIM".
     */
    @Override
    public void onBackPressed() {
        if (busy)
            return;
        if (adapter.getSelectedPositions().size() != 0) {
            adapter.clearSelections();
        } else {
            if (currentPath != null) {
                int index = currentPath.lastIndexOf("/");
                String path = currentPath.substring(0, index);
                // The internal storage root, in any letter case, closes the screen whether or not
                // it equals rootPath.
                if (currentPath.equalsIgnoreCase("/storage/emulated/0")) {
                    finish();
                    super.onBackPressed();
                } else if (!currentPath.equals(rootPath)) {
                    // Any folder other than rootPath climbs one level; at rootPath the else below
                    // leaves the screen.
                    items.clear();
                    loadDirectory(path);
                    currentPath = path;

                } else {
                    super.onBackPressed();
                }

            } else {
                super.onBackPressed();
                finish();
            }
        }
    }

    /**
     * Handles drawer entries. Storage entries set MainActivity.selectedIndex and finish, theme
     * opens Theme_Activity, and the passcode entries highlight their row with the index that fits
     * the card state and open LockActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.androd.freefilemanager.R.id.main_menu:
                drawer.toggleMenu();
                break;

            case com.androd.freefilemanager.R.id.na_menu_close:
                drawer.toggleMenu();
                break;
            case com.androd.freefilemanager.R.id.na_menu_home:
                MainActivity.selectedIndex = 0;
                finish();
                break;
            case com.androd.freefilemanager.R.id.na_menu_internal_storage:
                MainActivity.selectedIndex = 1;
                finish();
                break;
            case com.androd.freefilemanager.R.id.na_menu_external_storage:
                MainActivity.selectedIndex = 2;
                finish();
                break;
            case com.androd.freefilemanager.R.id.na_menu_theme:
                startActivity(new Intent(this, Theme_Activity.class));
                break;
            case com.androd.freefilemanager.R.id.na_menu_password:
                if (MainActivity.externalStoragePath != null) {
                    highlightMenu(4, MainActivity.externalStoragePath != null);
                } else {
                    highlightMenu(3, MainActivity.externalStoragePath != null);
                }
                // type 1 with request code 1 when a passcode exists and 0 otherwise; the
                // change-password row below uses type 2 and request code 2.
                int requestCode = com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet() ? 1 : 0;
                Intent intent = new Intent(Directory_Activity.this, LockActivity.class);
                intent.putExtra("type", requestCode);
                startActivityForResult(intent, requestCode);

                break;
            case com.androd.freefilemanager.R.id.na_menu_change_password:
                if (MainActivity.externalStoragePath != null) {
                    highlightMenu(5, MainActivity.externalStoragePath != null);
                } else {
                    highlightMenu(4, MainActivity.externalStoragePath != null);
                }
                Intent intentx = new Intent(this, LockActivity.class);
                intentx.putExtra("type", 2);
                intentx.putExtra("message", getString(R.string.enter_old_passcode));
                startActivityForResult(intentx, 2);

                break;
            case com.androd.freefilemanager.R.id.na_menu_rate_as:
                if (MainActivity.externalStoragePath != null) {
                    highlightMenu(6, MainActivity.externalStoragePath != null);
                } else {
                    highlightMenu(5, MainActivity.externalStoragePath != null);
                }
                break;
        }
    }

    /**
     * Order: theme before setContentView, then views, listing, CAB state, drawer and navigation,
     * and last the selection and paste buttons. copyButton and moveButton are found near the end,
     * so nothing before that point may use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTheme();
        setContentView(com.androd.freefilemanager.R.layout.dir_listview);
        // alternate between the two ad kinds on each opening
        if (MainActivity.isNativeAdsEnabled(MainActivity.appContext)) {
            // The flag flips only when an ad was available and shown, so an unavailable ad keeps
            // the same kind for the next opening.
            if (com.AdDisplay.isAvailable(this.getApplicationContext())) {
                com.NativeAdDisplay.show(this.getApplicationContext());
                MainActivity.setNativeAdsEnabled(this.getApplicationContext(), false);
            }
        } else {
            if (com.AdDisplay.isAvailable(this.getApplicationContext())) {
                com.AdDisplay.show(this.getApplicationContext());
                MainActivity.setNativeAdsEnabled(this.getApplicationContext(), true);
            }
        }

        // The plain list in the shared layout is hidden; this screen uses the drag-select list1
        // instead.
        findViewById(R.id.list).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.list1);

        mainLayout = findViewById(R.id.main_layout);


        selectionMenu = findViewById(R.id.selection_option_menu);
        selectionToolbar = findViewById(R.id.selection_toolbarlayout);
        toolbar = findViewById(R.id.toolbarlayout);

        selectionMenu.setBackgroundColor(MainActivity.primaryColor);
        selectionToolbar.setBackgroundColor(MainActivity.primaryColor);
        toolbar.setBackgroundColor(MainActivity.primaryColor);

        selectedCount = findViewById(R.id.count_selected_item);
        findViewById(R.id.iv_search).setVisibility(View.GONE);

        items = new ArrayList<>();

        emptyText = findViewById(R.id.none_file_text);
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setVisibility(View.GONE);

        title = findViewById(R.id.title);
        title.setTypeface(MainActivity.typeface);

        progressText = findViewById(R.id.tv_progerss);
        progressText.setVisibility(View.GONE);

        emptyText.setVisibility(View.GONE);

        // rootPath comes from the "storage" extra and is also the first currentPath. An SD card
        // root opens the folder picker for tree access right away.
        rootPath = getIntent().getStringExtra("storage");
        currentPath = rootPath;
        if (rootPath.equalsIgnoreCase(MainActivity.externalStoragePath)){
            StorageHelper.requestSdCardAccess(this);

        }
        // A one-column grid, i.e. a plain list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new FileAdapter(this, this, this, items);
        recyclerView.setAdapter(adapter);
        // loadDirectory replaces adapter, so the following setAdapter sets the same new instance
        // again.
        loadDirectory(rootPath);
        recyclerView.setAdapter(adapter);

        // restoreState rebuilds a CAB saved in savedInstanceState.
        selectionMode = com.afollestad.materialcab.MaterialCab.restoreState(savedInstanceState, this, this);
        drawer = findViewById(R.id.drawerlayout);
        drawer.setTouchMode(2);

        drawer.setOnDrawerStateChangeListener(new com.mxn.soul.flowingdrawer_core.ElasticDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float progress, int nextState) {
                Log.d("", "");
            }

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // On state 2 the passcode switch and change-password row are refreshed, as in
                // initNavigation.
                if (newState == 2) {
                    if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                        passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));

                        menuChangePasswordLayout.setVisibility(View.VISIBLE);
                    } else {
                        passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                        menuChangePasswordLayout.setVisibility(View.GONE);
                    }
                }
                return;
            }
        });
        // initNavigation later sets this activity as the listener for the same view; the last
        // setOnClickListener call wins, leaving onClick's case in charge.
        findViewById(R.id.na_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.toggleMenu();
            }
        });

        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawer.toggleMenu();
            }
        });
        initNavigation();

        findViewById(R.id.multi_selected_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clearSelections();
            }
        });

        // Collects the selected items by adapter position from items; nothing happens when none is
        // selected.
        findViewById(R.id.multi_selected_infoformation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FileInfo> files = new ArrayList<>();
                List<Integer> keys = adapter.getSelectedPositions();
                for (int i = 0; i < keys.size(); i++) {
                    files.add(items.get(keys.get(i)));
                }
                if (files.size() != 0) {
                    FileInfoTask fileInfoTask = new FileInfoTask(Directory_Activity.this, files);
                    fileInfoTask.execute(new String[0]);
                }
            }
        });

        // Stores the selected paths as the clipboard with previousIndex 1 and shows the move
        // button. The selection is cleared, and the paths are used when the move button is pressed
        // in whatever folder is current then.
        findViewById(R.id.multi_selected_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> keys = adapter.getSelectedPositions();
                MainActivity.pathHistory.clear();
                for (int i = 0; i < keys.size(); i++) {
                    MainActivity.pathHistory.add(items.get(keys.get(i)).getPath());
                }
                if (MainActivity.pathHistory.size() != 0) {
                    MainActivity.previousIndex = 1;
                }
                if (MainActivity.previousIndex == 1) {
                    copyButton.setVisibility(View.GONE);
                    moveButton.setVisibility(View.VISIBLE);
                }
                adapter.clearSelections();

            }
        });

        // Same as move, with previousIndex 2 and the copy button.
        findViewById(R.id.multi_selected_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> keys = adapter.getSelectedPositions();
                MainActivity.pathHistory.clear();
                for (int i = 0; i < keys.size(); i++) {
                    MainActivity.pathHistory.add(items.get(keys.get(i)).getPath());
                }
                if (MainActivity.pathHistory.size() != 0) {
                    MainActivity.previousIndex = 2;
                }
                if (MainActivity.previousIndex == 2) {
                    moveButton.setVisibility(View.GONE);
                    copyButton.setVisibility(View.VISIBLE);
                }
                adapter.clearSelections();

            }
        });

        // SD card access is requested only when a card path exists, unlike the single-item
        // onDelete, which always asks.
        findViewById(R.id.multi_selected_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.externalStoragePath != null) {
                    StorageHelper.requestSdCardAccess(Directory_Activity.this);
                }
                final ArrayList<FileInfo> selected = new ArrayList<>();

                List<Integer> keys = adapter.getSelectedPositions();

                for (int i = 0; i < keys.size(); i++) {
                    selected.add(items.get(keys.get(i)));
                }
                new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                    @Override
                    public void onDelete(View v, Dialog d, TextView c, AVLoadingIndicatorView l) {
                        new DeleteTask(Directory_Activity.this, selected, c, d, l, v).execute(new String[0]);
                    }

                    @Override
                    public void onCancel(View v, Dialog d, TextView c, AVLoadingIndicatorView l) {
                        try {
                            d.dismiss();
                        } catch (Exception e) { }
                    }
                })

                        .show(getSupportFragmentManager(), "");
            }
        });

        // The paste buttons pass MainActivity.pathHistory itself to the task, the same list the
        // clipboard code edits, with the current folder as target.
        copyButton = findViewById(R.id.ic_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.externalStoragePath != null)
                    StorageHelper.requestSdCardAccess(Directory_Activity.this);
                if (MainActivity.pathHistory.size() != 0) {
                    CopyFilesTask copyTask = new CopyFilesTask(Directory_Activity.this, MainActivity.pathHistory, currentPath);
                    copyTask.execute(new String[0]);
                }

            }
        });

        moveButton = findViewById(R.id.ic_move);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.externalStoragePath != null)
                    StorageHelper.requestSdCardAccess(Directory_Activity.this);
                if (MainActivity.pathHistory.size() != 0) {
                    MoveFilesTask moveTask = new MoveFilesTask(Directory_Activity.this, MainActivity.pathHistory, currentPath);
                    moveTask.execute(new String[0]);
                }

            }
        });

        findViewById(R.id.ic_new).setVisibility(View.VISIBLE);
        // The new folder goes under currentPath, or rootPath when that is null. The toast shows
        // the intended path, and the parent is reloaded so the folder appears if StorageHelper
        // made it.
        findViewById(R.id.ic_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateFolderDialog createFolderDialog = new CreateFolderDialog(new CreateFolderDialog.CreateFolderListener() {
                    @Override
                    public void onConfirm(View v, Dialog d, String folderName) {
                        String parent;
                        File file;
                        if (currentPath != null) {
                            file = new File(currentPath + "/" + folderName);
                            parent = currentPath;
                        } else {
                            file = new File(rootPath + "/" + folderName);
                            parent = rootPath;
                        }

                        StorageHelper.createDirectory(getApplicationContext(), file);
                        try {
                            d.dismiss();
                        } catch (Exception e) {
                        }
                        String path = file.getPath();
                        Toast.makeText(getApplicationContext(), "" + path, Toast.LENGTH_SHORT).show();


                        loadDirectory(parent);
                    }

                    @Override
                    public void onCancel(View v, Dialog d, String f) {
                        try {
                            d.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                createFolderDialog.show(getSupportFragmentManager(), "");
            }
        });

        // Selecting everything goes through the adapter, which then reports the count to
        // onSelectionCountChanged.
        findViewById(R.id.all_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
            }
        });

        // The single-item info entry in the selection menu is hidden; multi_selected_infoformation
        // handles info instead.
        findViewById(R.id.multi_selected_info).setVisibility(View.GONE);

    }


    /**
     * System.gc only requests a collection; the runtime may ignore it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            System.gc();
        } catch (Exception e) { }
    }

    /**
     * Runs after onCreate and after returning from another screen. It refreshes the theme, the
     * passcode switch, the drawer highlight for selectedIndex 0 to 2 and the paste buttons, then
     * reloads the folder with selection mode reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not stop this method; the rest still runs on the closing activity.
        if (MainActivity.needsRestart)
            finish();
        loadTheme();
        try {
            if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));

                menuChangePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                menuChangePasswordLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) { }
        if (MainActivity.selectedIndex == 0) {
            highlightMenu(0, MainActivity.externalStoragePath != null);
        } else if (MainActivity.selectedIndex == 1) {
            highlightMenu(1, MainActivity.externalStoragePath != null);
        } else if (MainActivity.selectedIndex == 2) {
            highlightMenu(2, MainActivity.externalStoragePath != null);
        }

        // Paste buttons follow the clipboard: 1 shows move, 2 shows copy, and any other value or
        // an empty clipboard hides both.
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

        // Reloads the folder to pick up changes made while the screen was hidden, and leaves
        // selection mode.
        if (currentPath != null) {
            loadDirectory(currentPath);
            selectionMenu.setVisibility(View.GONE);
            selectionToolbar.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }
    }
}
