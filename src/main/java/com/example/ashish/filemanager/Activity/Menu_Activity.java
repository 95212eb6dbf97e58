package com.example.ashish.filemanager.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.balram.locker.view.LockActivity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.db.RecentDbHelper;
import com.example.ashish.filemanager.details.AudioInfoSheet;
import com.example.ashish.filemanager.details.FilesSummarySheet;
import com.example.ashish.filemanager.details.ImageInfoSheet;
import com.example.ashish.filemanager.details.ImagesSummarySheet;
import com.example.ashish.filemanager.details.MediaInfoSheet;
import com.example.ashish.filemanager.details.VideosSummarySheet;
import com.example.ashish.filemanager.dialog.DeleteProgressDialog;
import com.example.ashish.filemanager.dialog.ScanProgressDialog;
import com.example.ashish.filemanager.fragments.ApkListFragment;
import com.example.ashish.filemanager.fragments.ArchiveListFragment;
import com.example.ashish.filemanager.fragments.AudioFragment;
import com.example.ashish.filemanager.fragments.DocumentFragment;
import com.example.ashish.filemanager.fragments.ImageGridFragment;
import com.example.ashish.filemanager.fragments.RecentsFragment;
import com.example.ashish.filemanager.fragments.VideoFragment;
import com.example.ashish.filemanager.model.FileItem;
import com.example.ashish.filemanager.model.RecentItem;
import com.example.ashish.filemanager.preferences.ThemeHelper;
import com.example.ashish.filemanager.preferences.Theme_Activity;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.mxn.soul.flowingdrawer_core.ElasticDrawer;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.wang.avi.AVLoadingIndicatorView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the framework LoaderCallbacks so getLoaderManager() can drive FileScanLoader for
 * rescans, and View.OnClickListener so the single onClick switch below serves every toolbar and
 * drawer view that initViews registers with this.
 */
public class Menu_Activity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {


    /**
     * Set to this activity in onCreate and passed as the context of the image and audio delete
     * tasks. Because it is static, it stays reachable from any class and holds the most recently
     * created instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context activityContext;
    /**
     * Category shown by this activity, read from the "index" intent extra: 0 images, 1 audio, 2
     * video, 3 documents, 4 archives, 5 apps, 6 recents. onClick branches on it, and
     * onMediaScanFinished passes it unchanged as the MediaScanTask mode, so the two numberings
     * must stay identical.
     */
    static int selectedTab;
    /**
     * Cleared by every delete task's onPreExecute and set again in its onPostExecute.
     * onBackPressed ignores the back key while it is false, so the activity cannot be left while
     * files are still being deleted.
     */
    public static Boolean backEnabled = true;
    /**
     * The toolbar and selection views are public static, so other classes can show, hide or update
     * them without a reference to this activity. initViews colors them with
     * MainActivity.primaryColor and starts the selection bar and menu as GONE.
     */
    public static RelativeLayout toolbar;
    public static RelativeLayout selectionToolbar;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout selectionMenu;
    @SuppressLint("StaticFieldLeak")
    public static ImageView sendButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageView moveButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageView copyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageView deleteButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageView removeButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageView infoButton;
    /**
     * Text view for the selected-item count. initViews only gives it the shared typeface; its text
     * is set from outside this file.
     */
    public static TextView selectedCountText;
    /**
     * Looked up from R.id.na_menu_theme, the same id that themeMenuItem uses.
     */
    LinearLayout themeLayout;
    ImageView mainMenuButton;
    RelativeLayout backgroundLayout;
    RelativeLayout titleLayout;
    TextView titleText;
    TextView menuTitleText;
    TextView storageText;
    TextView toolsText;
    TextView homeText;
    TextView internalStorageText;
    TextView externalStorageText;
    TextView themeText;
    TextView passwordText;
    TextView ftpText;
    TextView rateAsText;
    ImageView homeIcon;
    ImageView internalStorageIcon;
    ImageView externalStorageIcon;
    ImageView themeIcon;
    ImageView passwordIcon;
    ImageView ftpIcon;
    ImageView rateAsIcon;
    ImageView closeButton;
    LinearLayout homeMenuItem;
    LinearLayout internalStorageMenuItem;
    LinearLayout externalStorageMenuItem;
    LinearLayout themeMenuItem;
    LinearLayout passwordMenuItem;
    LinearLayout changePasswordItem;
    LinearLayout rateAsItem;
    /**
     * Reflects whether a passcode is set: it points right in the on color when a passcode exists
     * and left in the off color otherwise. onResume and the drawer's drag-open callback both
     * resync it.
     */
    StickySwitch passwordSwitch;
    ImageView mediaScanButton;
    AVLoadingIndicatorView mainLoadingView;
    AVLoadingIndicatorView scanLoadingView;
    /**
     * Views handed back by ScanProgressDialog once it is ready. They are kept here so
     * onMediaScanFinished can pass them to MediaScanTask after the loader finishes.
     */
    Dialog scanDialog;
    TextView scanStatusText;
    RelativeLayout parentLayout;
    /**
     * Absolute paths removed by the running delete task, handed to the media scanner when the loop
     * ends. All six delete task classes share this one list, and each clears it in onPreExecute.
     */
    List<String> scannedPaths = new ArrayList<>();
    /**
     * Drawer that holds the storage, theme, password and rating items; the main menu and close
     * buttons toggle it, and highlightMenuItem closes it after a storage item is chosen.
     */
    private FlowingDrawer drawer;

    /**
     * Replaces MainActivity.pathHistory with the file paths of the selected document rows, found
     * by adapter index in MainActivity.documentFiles. previousIndex becomes 2 only when at least
     * one path was collected; the move branch of onClick later overwrites it with 1.
     */
    private void collectDocumentPaths() {
        // Clearing first means each copy or move replaces the recorded paths instead of adding to
        // the ones from an earlier selection.
        MainActivity.pathHistory.clear();
        List selectedList = DocumentFragment.adapter.getSelectedItems();

        for (int i = 0; i < selectedList.size(); i++) {
            // Selected items are list positions boxed as Integer, so each one is cast back and
            // used as an index into the same list the adapter displays.
            MainActivity.pathHistory.add(MainActivity.documentFiles.get((Integer) selectedList.get(i)).getPath());
        }
        //If selected list size is 0 then return it.
        if (MainActivity.pathHistory.size() == 0) {
            return;
        }
        MainActivity.previousIndex = 2;
    }

    /**
     * Opens MediaInfoSheet with "id" 4, the archive tab number, and the selected adapter positions
     * under "arrayList". Any exception thrown by show() is swallowed, so a failed attempt leaves
     * the screen unchanged.
     */
    private void showArchiveDialog() {

        MediaInfoSheet bottomSheetFragment = MediaInfoSheet.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 4);
        // getSelectedItems returns a raw List; it is cast to ArrayList because putIntegerArrayList
        // only accepts that type, and the cast throws ClassCastException if the returned list is
        // of another kind.
        bundle.putIntegerArrayList("arrayList", (ArrayList) ArchiveListFragment.adapter.getSelectedItems());
        bottomSheetFragment.setArguments(bundle);
        try {
            bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
        } catch (Exception ex) {

        }
    }

    private void shareArchives() {
        Intent target = new Intent();
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        target.setType("file/*");

        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        List selectedList = ArchiveListFragment.adapter.getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            Uri fileUri = Uri.parse(MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.archiveFiles.get((Integer) selectedList.get(i)).getId());
            fileUris.add(fileUri);
        }
        // The URIs travel as a Parcelable list under EXTRA_STREAM, the extra that receivers of
        // ACTION_SEND_MULTIPLE read. The intent is started directly, without a chooser.
        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        startActivity(target);
    }

    /**
     * Same as collectDocumentPaths, but reads the stored paths of the selected rows in
     * MainActivity.archiveFiles.
     */
    private void collectArchivePaths() {
        MainActivity.pathHistory.clear();
        List selectedList = ArchiveListFragment.adapter.getSelectedItems();

        for (int i = 0; i < selectedList.size(); i++) {
            MainActivity.pathHistory.add(MainActivity.archiveFiles.get((Integer) selectedList.get(i)).getPath());
        }
        //If selected list size is 0 then return it.
        if (MainActivity.pathHistory.size() == 0) {
            return;
        }
        MainActivity.previousIndex = 2;
    }

    /**
     * Opens MediaInfoSheet for the apps tab, with "id" 5 and the selected positions of the apk
     * list.
     */
    private void showAppDialog() {
        MediaInfoSheet bottomSheetFragment = MediaInfoSheet.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 5);
        bundle.putIntegerArrayList("arrayList", (ArrayList) ApkListFragment.adapter.getSelectedItems());
        bottomSheetFragment.setArguments(bundle);
        try {
            bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
        } catch (Exception ex) {

        }

    }

    private void shareApps() {
        Intent target = new Intent();
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        target.setType("*/*");

        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        List selectedList = ApkListFragment.adapter.getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            Uri fileUri = Uri.parse(MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.apkFiles.get((Integer) selectedList.get(i)).getId());
            fileUris.add(fileUri);
        }
        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        startActivity(target);
    }

    /**
     * Unlike the other collectors, this one does not use the stored path. It rebuilds a MediaStore
     * files URI from each row id and asks getPathFromUri for the DATA column. A row that no longer
     * exists gives null, and that null is added to pathHistory as it is.
     */
    private void collectAppPaths() {
        MainActivity.pathHistory.clear();
        List selectedList = ApkListFragment.adapter.getSelectedItems();

        for (int i = 0; i < selectedList.size(); i++) {
            String apkUri = MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.apkFiles.get((Integer) selectedList.get(i)).getId();
            String recentFilePath = getPathFromUri(getApplicationContext(), Uri.parse(apkUri));
            MainActivity.pathHistory.add(recentFilePath);
        }
        //If selected list size is 0 then return it.
        if (MainActivity.pathHistory.size() == 0) {
            return;
        }
        MainActivity.previousIndex = 2;
    }

    /*
    * Metod for share recent files
    */
    private void shareRecents() {
        // Recent items store a MediaStore files id, so each selected recent file is shared as the
        // files base URI plus that id, the same form used for archives and documents.
        Intent target = new Intent();
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        target.setType("file/*");

        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        List selectedList = RecentsFragment.adapter.getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            Uri fileUri = Uri.parse(MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.recentFiles.get((Integer) selectedList.get(i)).getId());
            fileUris.add(fileUri);
        }
        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        startActivity(target);
    }

    /*
* Metod for collect recent path for move and copy
*/
    private void collectRecentPaths() {
        // Recent items keep no path of their own, so each selected one is resolved through
        // getPathFromUri from its files URI. A missing row adds null. previousIndex becomes 2 only
        // when the list is non-empty.
        MainActivity.pathHistory.clear();
        List selectedList = RecentsFragment.adapter.getSelectedItems();

        for (int i = 0; i < selectedList.size(); i++) {
            String recentUri = MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.recentFiles.get((Integer) selectedList.get(i)).getId();
            String recentFilePath = getPathFromUri(getApplicationContext(), Uri.parse(recentUri));
            MainActivity.pathHistory.add(recentFilePath);
        }
        //If selected list size is 0 then return it.
        if (MainActivity.pathHistory.size() == 0) {
            return;
        }
        MainActivity.previousIndex = 2;
    }

    /*
    * Method use to display summary of selected recent files
    */
    private void showRecentDialog() {
        // Recent files use FilesSummarySheet instead of MediaInfoSheet, with "id" 0 and the
        // selected positions of the recents adapter.
        FilesSummarySheet bottomSheetFragment = FilesSummarySheet.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 0);
        bundle.putIntegerArrayList("arrayList", (ArrayList) RecentsFragment.adapter.getSelectedItems());
        bottomSheetFragment.setArguments(bundle);
        try {
            bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
        } catch (Exception ex) {

        }
    }

    /**
     * Resolves a MediaStore content URI to the filesystem path in its DATA column by querying only
     * that column and reading the first row. It returns null when the query finds no row. The
     * cursor is always closed in finally, including when an exception leaves the method.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.MediaColumns.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = 0;
            if (cursor != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the result has no
                // DATA column; that exception leaves the method after finally has closed the
                // cursor.
                column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            }
            try {
                assert cursor != null;
                // On an empty result, moveToFirst returns false and getString throws
                // CursorIndexOutOfBoundsException, which is turned into a null return.
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } catch (CursorIndexOutOfBoundsException e) {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Accepts a picked document tree only when all three checks hold: the external storage
     * provider owns it, it is the root of a volume, and that volume is not the primary one. For
     * example, "1A2B-3C4D:" passes, "1A2B-3C4D:Music" is not a root, and "primary:" is rejected.
     */
    private boolean needsSdCardPermission(Uri treeUri) {
        return isExternalStorageDocument(treeUri) && isRootTreeUri(treeUri) && !isPrimaryStorageTree(treeUri);
    }

    private boolean isRootTreeUri(Uri treeUri) {
        // On Lollipop and later, the tree document id has the form volume:relative-path, so a root
        // id ends right after the colon, as in "1A2B-3C4D:".
        final String docId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                DocumentsContract.getTreeDocumentId(treeUri) : null;
        return docId.endsWith(":");
    }

    //Initilaizing all view fields.
    @SuppressLint("CutPasteId")
    private void initViews() {


        // Must run after setContentView and loadThemeColors. It finds every view in the inflated
        // layout and colors it from the MainActivity color fields that loadThemeColors has just
        // filled.
        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(MainActivity.typeface);

        mediaScanButton = (ImageView) findViewById(R.id.iv_media_scan);
        mediaScanButton.setOnClickListener(this);

        mainLoadingView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // The scan spinner starts hidden. The rescan branch of onClick shows it, and
        // MediaScanTask.onPostExecute hides it again.
        mainLoadingView.hide();


        toolbar = (RelativeLayout) findViewById(R.id.toolbarlayout);
        toolbar.setBackgroundColor(MainActivity.primaryColor);

        // The selection bar and option menu start GONE and use the same primary color as the
        // normal toolbar, so swapping between them keeps one toolbar color.
        selectionToolbar = (RelativeLayout) findViewById(R.id.selection_toolbarlayout);
        selectionToolbar.setBackgroundColor(MainActivity.primaryColor);
        selectionToolbar.setVisibility(View.GONE);

        selectionMenu = (LinearLayout) findViewById(R.id.selection_option_menu);
        selectionMenu.setBackgroundColor(MainActivity.primaryColor);
        selectionMenu.setVisibility(View.GONE);

        selectedCountText = (TextView) findViewById(R.id.count_selected_item);
        selectedCountText.setTypeface(MainActivity.typeface);

        // All six selection buttons share this activity as their listener and are told apart by
        // view id in onClick.
        sendButton = (ImageView) findViewById(R.id.multi_selected_send);
        sendButton.setOnClickListener(this);
        moveButton = (ImageView) findViewById(R.id.multi_selected_move);
        moveButton.setOnClickListener(this);
        copyButton = (ImageView) findViewById(R.id.multi_selected_copy);
        copyButton.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.multi_selected_delete);
        deleteButton.setOnClickListener(this);
        removeButton = (ImageView) findViewById(R.id.multi_selected_remove);
        removeButton.setOnClickListener(this);
        infoButton = (ImageView) findViewById(R.id.multi_selected_info);
        infoButton.setOnClickListener(this);

        //Main Menu button.
        mainMenuButton = (ImageView) findViewById(R.id.main_menu);
        mainMenuButton.setOnClickListener(this);

        // The drawer listener only acts on the start of an open drag, so the password switch state
        // is refreshed just before the user sees the menu.
        drawer = (FlowingDrawer) findViewById(R.id.drawerlayout);
        drawer.setTouchMode(ElasticDrawer.TOUCH_MODE_BEZEL);
        drawer.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // Sync the password switch each time the drawer starts being dragged open.
                if (newState == ElasticDrawer.STATE_DRAGGING_OPEN) {
                    // A set passcode shows the switch on and makes the change-password item
                    // visible; without one the switch is off and that item is GONE.
                    if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                        passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));
                        changePasswordItem.setVisibility(View.VISIBLE);
                    } else {
                        passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                        changePasswordItem.setVisibility(View.GONE);
                    }
                }
            }
        });

        homeMenuItem = (LinearLayout) findViewById(R.id.na_menu_home);
        homeMenuItem.setOnClickListener(this);
        internalStorageMenuItem = (LinearLayout) findViewById(R.id.na_menu_internal_storage);
        internalStorageMenuItem.setOnClickListener(this);
        externalStorageMenuItem = (LinearLayout) findViewById(R.id.na_menu_external_storage);
        externalStorageMenuItem.setOnClickListener(this);
        // With no external storage path, the external item is hidden, and highlightMenuItem is
        // then called with false, which shifts every later item down one position.
        if (MainActivity.externalStoragePath == null) {
            externalStorageMenuItem.setVisibility(View.GONE);
        }
        themeMenuItem = (LinearLayout) findViewById(R.id.na_menu_theme);
        themeMenuItem.setOnClickListener(this);
        passwordMenuItem = (LinearLayout) findViewById(R.id.na_menu_password);
        passwordMenuItem.setOnClickListener(this);
        passwordSwitch = (StickySwitch) findViewById(R.id.na_password_menu_switch);
        // Tapping the switch does not flip it directly. It launches LockActivity with the same
        // type and request code rule as the password menu item, and the switch is redrawn in
        // onResume when this activity returns.
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int passwordType = com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet() ? 1 : 0;
                Intent intent = new Intent(Menu_Activity.this, LockActivity.class);
                intent.putExtra("type", passwordType);
                startActivityForResult(intent, passwordType);
            }
        });
        changePasswordItem = (LinearLayout) findViewById(R.id.na_menu_change_password);
        changePasswordItem.setOnClickListener(this);
        rateAsItem = (LinearLayout) findViewById(R.id.na_menu_rate_as);
        rateAsItem.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.na_menu_close);
        // The close icon is tinted white because it sits on the primary-colored title bar.
        closeButton.setColorFilter(Color.WHITE);
        closeButton.setOnClickListener(this);


        // The drawer background uses the normal color, while section headers, item texts and icons
        // all use the highlight color. That highlight color is the unselected state that
        // highlightMenuItem restores.
        backgroundLayout = (RelativeLayout) findViewById(R.id.na_background);
        backgroundLayout.setBackgroundColor(MainActivity.normalColor);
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
        rateAsText = (TextView) findViewById(R.id.na_rateas_menu_text);
        rateAsText.setTypeface(MainActivity.typeface);
        rateAsText.setTextColor(MainActivity.highlightColor);
        homeIcon = (ImageView) findViewById(R.id.na_home_menu_img);
        homeIcon.setColorFilter(MainActivity.highlightColor);
        internalStorageIcon = (ImageView) findViewById(R.id.na_internal_storage_menu_img);
        internalStorageIcon.setColorFilter(MainActivity.highlightColor);
        externalStorageIcon = (ImageView) findViewById(R.id.na_external_storage_menu_img);
        externalStorageIcon.setColorFilter(MainActivity.highlightColor);
        themeIcon = (ImageView) findViewById(R.id.na_theme_menu_img);
        themeIcon.setColorFilter(MainActivity.highlightColor);
        passwordIcon = (ImageView) findViewById(R.id.na_password_menu_img);
        passwordIcon.setColorFilter(MainActivity.highlightColor);
        ftpIcon = (ImageView) findViewById(R.id.na_ftp_menu_img);
        ftpIcon.setColorFilter(MainActivity.highlightColor);
        rateAsIcon = (ImageView) findViewById(R.id.na_rateas_menu_img);
        rateAsIcon.setColorFilter(MainActivity.highlightColor);
        themeLayout = (LinearLayout) findViewById(R.id.na_menu_theme);
        themeLayout.setOnClickListener(this);

    }

    // Reads the current theme's colors into the shared color fields.
    private void loadThemeColors() {
        // Requires the theme applied by loadPreferences to be in effect. One TypedValue is reused,
        // so each field is copied right after its own resolveAttribute call, before the next call
        // overwrites it.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        MainActivity.primaryColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        MainActivity.primaryDarkColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        MainActivity.accentColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
        MainActivity.highlightColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorControlNormal, typedValue, true);
        MainActivity.normalColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorSwitchThumbNormal, typedValue, true);
        MainActivity.switchThumbColor = typedValue.data;
        // actionModeBackground refers to a resource rather than holding a color, so its resourceId
        // is stored instead of data.
        getTheme().resolveAttribute(R.attr.actionModeBackground, typedValue, true);
        MainActivity.actionModeBackgroundRes = typedValue.resourceId;
        getTheme().resolveAttribute(R.attr.itemTextColor, typedValue, true);
        MainActivity.itemTextColor = typedValue.data;
    }


    /**
     * Refills one static category list in MainActivity from MediaStore off the main thread. mode
     * picks the category using the selectedTab numbering; onPreExecute clears that list and sets
     * the status text on the main thread, doInBackground queries and appends, and onPostExecute
     * hides the progress views and notifies the category's adapter. Being an inner class, it calls
     * the activity's getContentResolver directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class MediaScanTask extends AsyncTask {

        TextView statusText;
        AVLoadingIndicatorView loadingView;
        Dialog dialog;
        /**
         * 0 images, 1 audio, 2 video, 3 documents, 4 archives, 5 apps, 6 recents; any other value
         * makes doInBackground and onPreExecute do nothing.
         */
        int mode;
        Context context;

        MediaScanTask(Context context, int mode, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
            this.context = context;
            this.mode = mode;
            this.dialog = dialog;
            this.statusText = statusText;
            this.loadingView = loadingView;
        }

        /**
         * Runs one of three branches on MainActivity.selectedIndex. Branch 0 keeps every image and
         * sorts the newest-modified first; branch 1 keeps paths that start with
         * /storage/emulated/0/; branch 2 keeps paths that start with
         * MainActivity.externalStoragePath. Branches 1 and 2 use the provider's default order, and
         * any other index adds nothing.
         */
        private void scanImages() {

            if (MainActivity.selectedIndex == 0) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = getContentResolver().query(uri, null, null, null,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

                if (cursor != null) {
                    // moveToFirst followed by do-while reads the first row before moveToNext is
                    // called. Each row has its own try, so a row whose columns fail to read is
                    // skipped and the loop goes on.
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                // FileItem receives the MediaStore id, title, path, date added and
                                // bucket (folder) display name, with false as the last argument.
                                MainActivity.imageFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)), false));
                            }
                        } catch (Exception e) {

                        }
                    } while (cursor.moveToNext());

                }
                assert cursor != null;
                cursor.close();
            }
            if (MainActivity.selectedIndex == 1) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = getContentResolver().query(uri, null, null, null,
                        null);

                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        try {
                            // The path is read first so the prefix filter can run before any
                            // FileItem is built.
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                            if (path.startsWith("/storage/emulated/0/")) {
                                try {
                                    MainActivity.imageFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)), false));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {

                        }
                    } while (cursor.moveToNext());

                }
                assert cursor != null;
                cursor.close();
            }
            if (MainActivity.selectedIndex == 2) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = getContentResolver().query(uri, null, null, null,
                        null);

                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        try {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                            if (cursor != null) {
                                // If externalStoragePath is null, startsWith throws
                                // NullPointerException, the row's catch swallows it, and so this
                                // branch then adds no images.
                                if (path.startsWith(MainActivity.externalStoragePath)) {
                                    MainActivity.imageFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)), false));
                                }
                            }
                        } catch (Exception e) {

                        }
                    } while (cursor.moveToNext());

                }
                assert cursor != null;
                cursor.close();
            }

            publishProgress(20);
        }

        /**
         * Runs one unsorted audio query up front, shared by the three selectedIndex branches.
         * These branches filter by path prefix the same way scanImages does, and they pass the
         * file size as the fifth FileItem value where images pass the bucket name.
         */
        private void scanAudios() {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if (MainActivity.selectedIndex == 0) {
                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        if (cursor != null) {
                            try {
                                // Audio rows use DISPLAY_NAME, which includes the file extension,
                                // where image rows use TITLE.
                                MainActivity.audioFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)), false));
                            } catch (Exception e) {

                            }
                        }
                    } while (cursor.moveToNext());

                }
            }
            if (MainActivity.selectedIndex == 1) {
                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                if (path.startsWith("/storage/emulated/0/")) {
                                    MainActivity.audioFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)), false));
                                }
                            }
                        } catch (Exception e) {

                        }
                    } while (cursor.moveToNext());

                }
            }
            if (MainActivity.selectedIndex == 2) {
                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                if (path.startsWith(MainActivity.externalStoragePath)) {
                                    MainActivity.audioFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)), false));
                                }
                            }
                        } catch (Exception e) {

                        }
                    } while (cursor.moveToNext());

                }
            }

            publishProgress(25);
        }

        /**
         * Videos are sorted by display name in ascending order, in every branch. The branches
         * filter the same way as in scanAudios, and the fifth FileItem value is again the size.
         */
        private void scanVideos() {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getContentResolver().query(uri, null, null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");

            if (MainActivity.selectedIndex == 0) {

                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        if (cursor != null) {
                            try {
                                MainActivity.videoFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)), false));
                            } catch (Exception e) {

                            }
                        }
                    } while (cursor.moveToNext());

                }
            }
            if (MainActivity.selectedIndex == 1) {

                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                if (path.startsWith("/storage/emulated/0/")) {
                                    MainActivity.videoFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)), false));
                                }
                            }
                        } catch (Exception e) {

                        }
                    } while (cursor.moveToNext());

                }
            }
            if (MainActivity.selectedIndex == 2) {

                if (cursor != null) {
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                if (path.startsWith(MainActivity.externalStoragePath)) {
                                    MainActivity.videoFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)), false));
                                }
                            }
                        } catch (Exception e) {

                        }
                    } while (cursor.moveToNext());

                }
            }

            publishProgress(33);
        }

        /**
         * Walks the whole MediaStore files table, ordered by title, and keeps rows whose path ends
         * in one of the listed document extensions. It skips files whose parent folder name starts
         * with a dot, and applies the same three-way selectedIndex filter as the media scans.
         */
        private void scanDocuments() {

            Cursor cursor2 = getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, MediaStore.Files.FileColumns.TITLE + " ASC");
            if (cursor2 != null) {


                // The rows are walked by position instead of with do-while, so an empty cursor
                // simply runs zero iterations.
                for (int i = 0; i < cursor2.getCount(); i++) {
                    cursor2.moveToPosition(i);
                    try {
                        String path = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        File file = new File(path);
                        // Skips files inside hidden folders: "/x/.cache/a.pdf" has the parent name
                        // ".cache". A parent with an empty name, or no parent at all, throws, and
                        // the row is dropped by the catch below.
                        if (file.getParentFile().getName().charAt(0) == '.')
                            continue;
                        // endsWith is case-sensitive, so "REPORT.PDF" is not kept while
                        // "report.pdf" is.
                        if (path.endsWith(".txt") || path.endsWith(".pdf") || path.endsWith(".doc")
                                || path.endsWith(".docx") || path.endsWith(".xls") || path.endsWith(".xlsx")
                                || path.endsWith(".ppt") || path.endsWith(".pptx") || path.endsWith(".html")
                                || path.endsWith(".xml") || path.endsWith(".css") || path.endsWith(".psd")
                                || path.endsWith(".svg")) {
                            if (MainActivity.selectedIndex == 0) {
                                // The type is everything from the last dot on; for example,
                                // "/storage/emulated/0/Docs/plan.docx" gives ".docx".
                                String type = path.substring(path.lastIndexOf("."));
                                MainActivity.documentFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)), type, false));
                            } else if (MainActivity.selectedIndex == 1) {
                                if (path.startsWith("/storage/emulated/0/")) {
                                    String type = path.substring(path.lastIndexOf("."));
                                    MainActivity.documentFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)), type, false));
                                }
                            } else if (MainActivity.selectedIndex == 2) {
                                if (path.startsWith(MainActivity.externalStoragePath)) {
                                    String type = path.substring(path.lastIndexOf("."));
                                    MainActivity.documentFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)), type, false));
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                cursor2.close();
            }

        }

        /**
         * Same walk and filters as scanDocuments, but keeps only .zip and .rar paths. The fifth
         * FileItem value is again the extension taken from the last dot.
         */
        private void scanArchives() {

            Cursor cursor2 = getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, MediaStore.Files.FileColumns.TITLE + " ASC");
            if (cursor2 != null) {

                for (int i = 0; i < cursor2.getCount(); i++) {
                    cursor2.moveToPosition(i);
                    try {
                        String path = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        File file = new File(path);
                        if (file.getParentFile().getName().charAt(0) == '.')
                            continue;
                        if (path.endsWith(".zip") || path.endsWith(".rar")) {
                            if (MainActivity.selectedIndex == 0) {
                                String type = path.substring(path.lastIndexOf("."));
                                MainActivity.archiveFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                        type, false));
                            } else if (MainActivity.selectedIndex == 1) {
                                if (path.startsWith("/storage/emulated/0/")) {
                                    String type = path.substring(path.lastIndexOf("."));
                                    MainActivity.archiveFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                            type, false));
                                }
                            } else if (MainActivity.selectedIndex == 2) {
                                if (path.startsWith(MainActivity.externalStoragePath)) {
                                    String type = path.substring(path.lastIndexOf("."));
                                    MainActivity.archiveFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                            type, false));
                                }
                            }


                        }
                    } catch (Exception e) {

                    }
                }

                cursor2.close();
            }
        }

        /**
         * Collects .apk rows with the same hidden-folder and selectedIndex filters as the other
         * file scans, passing DISPLAY_NAME as the fifth value. A second pass then drops any apk
         * the package manager cannot read.
         */
        private void scanApps() {

            Cursor cursor2 = getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, MediaStore.Files.FileColumns.TITLE + " ASC");
            if (cursor2 != null) {

                for (int i = 0; i < cursor2.getCount(); i++) {
                    cursor2.moveToPosition(i);
                    try {
                        String path = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        File file = new File(path);
                        if (file.getParentFile().getName().charAt(0) == '.')
                            continue;
                        if (path.endsWith(".apk")) {
                            if (MainActivity.selectedIndex == 0) {
                                MainActivity.apkFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                        cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)),
                                        false));
                            } else if (MainActivity.selectedIndex == 1) {
                                if (path.startsWith("/storage/emulated/0/")) {
                                    MainActivity.apkFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)),
                                            false));
                                }
                            } else if (MainActivity.selectedIndex == 2) {
                                if (path.startsWith(MainActivity.externalStoragePath)) {
                                    MainActivity.apkFiles.add(new FileItem(cursor2.getLong(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                            cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)),
                                            false));
                                }
                            }

                        }
                    } catch (Exception e) {

                    }
                }

                cursor2.close();
            }

            // Drop apk files the package manager cannot parse.
            PackageManager pm = context.getPackageManager();
            // After remove(i), the next item shifts into index i, so i-- makes the loop test that
            // position again. For example, with [a, b, c] and b unreadable, b is removed and the
            // next pass checks c at index 1.
            for (int i = 0; i < MainActivity.apkFiles.size(); i++) {
                try {
                    if (pm.getPackageArchiveInfo(MainActivity.apkFiles.get(i).getPath(), PackageManager.GET_META_DATA) == null) {
                        MainActivity.apkFiles.remove(i);
                        i--;
                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * Rebuilds MainActivity.recentFiles from the recent-files database. It keeps rows whose
         * file still exists, in the order queryRecent returns them, and deletes from the database
         * any row whose file is gone or that comes after the fiftieth kept one.
         */
        private void scanRecents() {
            RecentDbHelper recentDbHelper = new RecentDbHelper(Menu_Activity.this);
            recentDbHelper.open();
            Cursor recentFilesCursor = recentDbHelper.queryRecent();
            // moveToFirst followed by do-while handles the first row before advancing. Each row's
            // try lets one bad row be skipped without stopping the rest.
            recentFilesCursor.moveToFirst();
            int counter = 0;
            do {
                try {
                    // Keeps at most 50 existing recent files, the rest are deleted from the database.
                    if (counter < 50) {
                        String filePath = recentFilesCursor.getString(recentFilesCursor.getColumnIndex("filepath"));
                        File file = new File(filePath);
                        if (file.exists()) {
                            // fileid is stored as text and parsed with Long.valueOf; a value that
                            // is not a number throws, and the row is skipped by the catch without
                            // being deleted.
                            MainActivity.recentFiles.add(new RecentItem(Long.valueOf(recentFilesCursor.getString(recentFilesCursor.getColumnIndex("fileid"))),
                                    recentFilesCursor.getString(recentFilesCursor.getColumnIndex("filename")),
                                    recentFilesCursor.getString(recentFilesCursor.getColumnIndex("filetype"))));
                            counter++;
                        } else {
                            recentDbHelper.deleteRecent(recentFilesCursor.getString(recentFilesCursor.getColumnIndex("fileid")));
                        }
                    } else {
                        recentDbHelper.deleteRecent(recentFilesCursor.getString(recentFilesCursor.getColumnIndex("fileid")));
                    }
                } catch (Exception ex) {

                }
            } while (recentFilesCursor.moveToNext());
            publishProgress(100);
        }

        @Override
        protected String doInBackground(Object[] objects) {
            // Runs only the scan for this task's mode; each scan appends to the list that
            // onPreExecute has already cleared.
            if (mode == 0) {
                scanImages();
            } else if (mode == 1) {
                scanAudios();
            } else if (mode == 2) {
                scanVideos();
            } else if (mode == 3) {
                scanDocuments();
            } else if (mode == 4) {
                scanArchives();
            } else if (mode == 5) {
                scanApps();
            } else if (mode == 6) {
                scanRecents();
            }
            return null;
        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
        }

        /**
         * The list is cleared on the main thread before the background refill starts. Until
         * onPostExecute notifies the adapter, that adapter still holds the old item count against
         * a now-empty list.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mode == 0) {
                statusText.setText("Get All Images");
                MainActivity.imageFiles.clear();
            } else if (mode == 1) {
                statusText.setText("Get All Audios");
                MainActivity.audioFiles.clear();
            } else if (mode == 2) {
                statusText.setText("Get All Videos");
                MainActivity.videoFiles.clear();
            } else if (mode == 3) {
                statusText.setText("Get All Documents");
                MainActivity.documentFiles.clear();
            } else if (mode == 4) {
                statusText.setText("Get All Archives");
                MainActivity.archiveFiles.clear();
            } else if (mode == 5) {
                statusText.setText("Get All Applications");
                MainActivity.apkFiles.clear();
            } else if (mode == 6) {
                statusText.setText("Get All Recents");
                MainActivity.recentFiles.clear();
            }
        }

        /**
         * Each UI step has its own try, so a dialog or adapter that is gone does not stop the
         * remaining steps. The window's not-touchable flag is cleared, and the scan button comes
         * back once the spinner hides.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }catch (Exception ex)
            {

            }
            mainLoadingView.hide();
            Menu_Activity.this.mediaScanButton.setVisibility(View.VISIBLE);

            try {
                loadingView.hide();
            } catch (Exception ex) {

            }

            try {
                dialog.dismiss();
            } catch (Exception ex) {

            }

            // The adapters are static fields of the fragments; only the one that matches mode is
            // notified, and an unset adapter throws into the empty catch.
            try {
                if (mode == 0) {
                    ImageGridFragment.adapter.notifyDataSetChanged();
                } else if (mode == 1) {
                    AudioFragment.adapter.notifyDataSetChanged();
                } else if (mode == 2) {
                    VideoFragment.videoAdapter.notifyDataSetChanged();
                } else if (mode == 3) {
                    DocumentFragment.adapter.notifyDataSetChanged();
                } else if (mode == 4) {
                    ArchiveListFragment.adapter.notifyDataSetChanged();
                } else if (mode == 5) {
                    ApkListFragment.adapter.notifyDataSetChanged();
                } else if (mode == 6) {
                    RecentsFragment.adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
            }

        }
    }

    /**
     * A static nested loader, so it keeps only the context it is given rather than an implicit
     * activity reference. onCreateLoader builds it with the tab's paths, loadInBackground passes
     * them to the media scanner, and its null result reaches onLoadFinished through deliverResult.
     */
    @SuppressLint("StaticFieldLeak")
    public static class FileScanLoader extends AsyncTaskLoader {
        ArrayList<String> paths;
        /**
         * Paths are copied into this list before scanning; since it is never cleared, calling
         * scanFiles again on the same loader would scan the earlier paths a second time.
         */
        ArrayList<String> pendingPaths = new ArrayList<>();
        Context loaderContext;

        FileScanLoader(Context context, ArrayList<String> paths) {
            super(context);
            this.loaderContext = context;
            this.paths = paths;
        }

        /**
         * MediaScannerConnection.scanFile only starts the scan and reports each path to the
         * listener as it finishes, so this method returns null right away and the loader completes
         * before the scanner has finished. The listener only logs each URI.
         */
        public String scanFiles() {

            pendingPaths.addAll(paths);
            // toArray fills the given array when it is large enough, so sizing it to the list
            // avoids allocating a second array.
            String[] fs = new String[pendingPaths.size()];
            fs = pendingPaths.toArray(fs);

            MediaScannerConnection.scanFile(loaderContext,
                    fs,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("ScanFile Uri  -->>>", "" + uri);

                        }
                    });
            return null;
        }

        public void deliverScanResult(String data) {
            super.deliverResult(data);

        }

        /**
         * The loader is declared without type parameters, so the result arrives as Object and is
         * cast to String here before going on to the framework's deliverResult.
         */
        @Override
        public void deliverResult(Object data) {

            deliverScanResult((String) data);

        }

        /**
         * Runs on the loader's background thread; what it returns becomes the data passed to
         * onLoadFinished.
         */
        @Override
        public Object loadInBackground() {
            return scanFiles();
        }

    }

    //Used to delete image files.
    @SuppressLint("StaticFieldLeak")
    public class ImageDeleteTask extends AsyncTask {
        /**
         * Deletes the selected images. progressText shows the percentage, dialog is dismissed at
         * the end, and context is handed to StorageHelper.deleteFile for paths outside
         * /storage/emulated/0/.
         */
        TextView progressText = null;
        Dialog dialog = null;
        Context context;

        ImageDeleteTask(Context context, TextView progressText, Dialog dialog) {
            this.context = context;
            this.progressText = progressText;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            // The selected positions are sorted in place in descending order, so each removal
            // leaves the smaller positions pointing at the same items. For example, [2, 7, 4]
            // becomes [7, 4, 2]; removing 2 first would shift 4 and 7 down and remove the wrong
            // rows.
            List selectedList = ImageGridFragment.adapter.getSelectedItems();

            Collections.sort(selectedList, Collections.<Integer>reverseOrder());
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    // The path is read before the list entry is removed, because the removal below
                    // makes that position refer to another item.
                    File movingImageFile = new File(MainActivity.imageFiles.get((Integer) selectedList.get(i)).getPath());
                    scannedPaths.add(movingImageFile.getAbsolutePath());
                    // Paths under /storage/emulated/0/ are removed with File.delete; all others,
                    // such as SD-card paths, go through StorageHelper.deleteFile with the task's
                    // context.
                    if (MainActivity.imageFiles.get((Integer) selectedList.get(i)).getPath().startsWith("/storage/emulated/0/")) {

                        movingImageFile.delete();
                    } else {
                        StorageHelper.deleteFile(context, movingImageFile);
                    }

                    // If a deleted file is among the paths pending for copy or move, the whole
                    // pending list is dropped and previousIndex is reset to 0, not just the one
                    // entry that matched.
                    if (MainActivity.pathHistory.size() != 0) {
                        for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                            if (movingImageFile.getAbsolutePath().equals(MainActivity.pathHistory.get(j))) {
                                MainActivity.pathHistory.clear();
                                MainActivity.previousIndex = 0;
                            }
                        }
                    }
                    try {
                        // Unboxing to int makes the call remove(int), which removes by position;
                        // passing the Integer would call remove(Object) and look for an equal
                        // element instead.
                        int index = (Integer) selectedList.get(i);
                        MainActivity.imageFiles.remove(index);
                    } catch (Exception e) {

                    }

                    // The percentage uses the index before the item counts as done. With four
                    // items it reports 0, 25, 50 and 75, and integer division rounds down, so
                    // three items give 0, 33 and 66.
                    publishProgress(i * 100 / selectedList.size());
                } catch (Exception ex) {

                }
            }

            // Once the loop ends, the deleted paths are rescanned. For each result, the callback
            // deletes the returned content URI so the removed file's MediaStore row goes too; any
            // exception from that delete is ignored.
            String[] fs = new String[scannedPaths.size()];
            fs = scannedPaths.toArray(fs);

            MediaScannerConnection.scanFile(getApplicationContext(),
                    fs,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {

                            }

                            Log.d("Scan Image File -->", "" + uri);
                        }
                    });
            return null;
        }

        /**
         * The dialog is dismissed only while the activity is not finishing. Back navigation is
         * always re-enabled and the image selection cleared, even when some deletes failed.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!Menu_Activity.this.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {

                }
            }

            backEnabled = true;
            ImageGridFragment.adapter.clearSelection();

        }

        /**
         * Only the last value passed to publishProgress is shown, followed by a percent sign.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            String progress = values[values.length - 1].toString();
            if (this.progressText != null)
                this.progressText.setText(progress + "%");

        }

        /**
         * Runs on the main thread before doInBackground. It empties the shared scannedPaths list
         * so earlier deletes are not scanned again, and blocks the back key until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            scannedPaths.clear();
            backEnabled = false;
        }
    }

    //Used to delete audio files.
    @SuppressLint("StaticFieldLeak")
    public class AudioDeleteTask extends AsyncTask {
        /**
         * Deletes the selected audio files the same way ImageDeleteTask deletes images, working on
         * MainActivity.audioFiles and AudioFragment.adapter.
         */
        TextView progressText = null;
        Dialog dialog = null;
        Context context;

        AudioDeleteTask(Context context, TextView progressText, Dialog dialog) {
            this.context = context;
            this.progressText = progressText;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            // Descending order, as in ImageDeleteTask, keeps each remaining position valid after
            // every remove.
            List selectedList = AudioFragment.adapter.getSelectedItems();

            Collections.sort(selectedList, Collections.<Integer>reverseOrder());
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    File movingImageFile = new File(MainActivity.audioFiles.get((Integer) selectedList.get(i)).getPath());
                    scannedPaths.add(movingImageFile.getAbsolutePath());
                    // Here the prefix is tested on the File's absolute path, not on the stored
                    // path string.
                    if (movingImageFile.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        movingImageFile.delete();
                    } else {
                        StorageHelper.deleteFile(context, movingImageFile);
                    }
                    if (MainActivity.pathHistory.size() != 0) {
                        for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                            if (movingImageFile.getAbsolutePath().equals(MainActivity.pathHistory.get(j))) {
                                MainActivity.pathHistory.clear();
                                MainActivity.previousIndex = 0;
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                // Unlike ImageDeleteTask, removal sits outside the per-file try, so the list entry
                // is removed by position even when reading or deleting the file threw.
                try {
                    int index = (Integer) selectedList.get(i);
                    MainActivity.audioFiles.remove(index);
                } catch (Exception e) {

                }
                try {
                    publishProgress(i * 100 / selectedList.size());
                } catch (Exception e) {

                }
            }

            String[] fs = new String[scannedPaths.size()];
            fs = scannedPaths.toArray(fs);

            // The media scanner's callback deletes each returned MediaStore URI, so rows for the
            // deleted audio files are dropped; unlike the image task, it logs nothing.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    fs,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {

                            }
                        }
                    });
            return null;
        }

        /**
         * Dismisses the dialog unless finishing, then re-enables back and clears the audio
         * selection.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!Menu_Activity.this.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {

                }
            }

            backEnabled = true;
            AudioFragment.adapter.clearSelection();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            String progress = values[values.length - 1].toString();
            if (this.progressText != null)
                this.progressText.setText(progress + "%");

        }

        /**
         * Resets the shared scannedPaths list and blocks back navigation before the background
         * loop starts.
         */
        @Override
        protected void onPreExecute() {
            scannedPaths.clear();
            backEnabled = false;
        }
    }

    //Used to delete video files.
    @SuppressLint("StaticFieldLeak")
    public class VideoDeleteTask extends AsyncTask {
        /**
         * Deletes the selected videos using MainActivity.videoFiles and
         * VideoFragment.videoAdapter. onClick creates it with the application context, so
         * StorageHelper.deleteFile receives that context here.
         */
        TextView progressText = null;
        Dialog dialog = null;
        Context context;

        VideoDeleteTask(Context context, TextView progressText, Dialog dialog) {
            this.context = context;
            this.progressText = progressText;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            List selectedList = VideoFragment.videoAdapter.getSelectedItems();

            // Sorting the selected positions from high to low keeps each remaining position
            // correct after every remove.
            Collections.sort(selectedList, Collections.<Integer>reverseOrder());
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    File movingImageFile = new File(MainActivity.videoFiles.get((Integer) selectedList.get(i)).getPath());
                    scannedPaths.add(movingImageFile.getAbsolutePath());
                    if (movingImageFile.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        movingImageFile.delete();
                    } else {
                        StorageHelper.deleteFile(context, movingImageFile);
                    }
                    if (MainActivity.pathHistory.size() != 0) {
                        for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                            if (movingImageFile.getAbsolutePath().equals(MainActivity.pathHistory.get(j))) {
                                MainActivity.pathHistory.clear();
                                MainActivity.previousIndex = 0;
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                // Removal by int position happens even when the file delete above threw, which
                // keeps the list and the selection in step.
                try {
                    int index = (Integer) selectedList.get(i);
                    MainActivity.videoFiles.remove(index);
                } catch (Exception e) {

                }
                try {
                    publishProgress(i * 100 / selectedList.size());
                } catch (Exception e) {

                }
            }

            String[] fs = new String[scannedPaths.size()];
            fs = scannedPaths.toArray(fs);

            // Rescans the deleted video paths and deletes each returned content URI from
            // MediaStore, ignoring failures.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    fs,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {

                            }
                        }
                    });
            return null;
        }

        /**
         * Finishing steps for videos: dismiss unless finishing, re-enable back, clear the video
         * adapter's selection.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!Menu_Activity.this.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }

            backEnabled = true;
            VideoFragment.videoAdapter.clearSelection();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            String progress = values[values.length - 1].toString();
            if (this.progressText != null)
                this.progressText.setText(progress + "%");

        }

        /**
         * Resets the shared path list and disables back before deleting.
         */
        @Override
        protected void onPreExecute() {
            scannedPaths.clear();
            backEnabled = false;
        }
    }

    //User to delete document file.
    @SuppressLint("StaticFieldLeak")
    public class DocumentDeleteTask extends AsyncTask {
        /**
         * Deletes the selected documents from disk and from MainActivity.documentFiles. onClick
         * creates it with the application context.
         */
        TextView progressText = null;
        Dialog dialog = null;
        Context context;

        DocumentDeleteTask(Context context, TextView progressText, Dialog dialog) {
            this.context = context;
            this.progressText = progressText;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            List selectedList = DocumentFragment.adapter.getSelectedItems();

            // Same descending sort as the other delete tasks, so the positions removed later still
            // match.
            Collections.sort(selectedList, Collections.<Integer>reverseOrder());
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    File movingImageFile = new File(MainActivity.documentFiles.get((Integer) selectedList.get(i)).getPath());
                    scannedPaths.add(movingImageFile.getAbsolutePath());
                    if (movingImageFile.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        movingImageFile.delete();
                    } else {
                        StorageHelper.deleteFile(context, movingImageFile);
                    }
                    // A deleted document that was pending for copy or move empties the whole
                    // pending list and resets previousIndex to 0.
                    if (MainActivity.pathHistory.size() != 0) {
                        for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                            if (movingImageFile.getAbsolutePath().equals(MainActivity.pathHistory.get(j))) {
                                MainActivity.pathHistory.clear();
                                MainActivity.previousIndex = 0;
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                try {
                    int index = (Integer) selectedList.get(i);
                    MainActivity.documentFiles.remove(index);
                } catch (Exception e) {

                }
                try {
                    publishProgress(i * 100 / selectedList.size());
                } catch (Exception e) {

                }
            }

            String[] fs = new String[scannedPaths.size()];
            fs = scannedPaths.toArray(fs);

            // Rescans the deleted document paths so their MediaStore rows can be deleted through
            // the returned URIs.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    fs,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {

                            }
                        }
                    });
            return null;
        }

        /**
         * Re-enables back and clears the document selection after dismissing the dialog, unless
         * the activity is finishing.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!Menu_Activity.this.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }

            backEnabled = true;
            DocumentFragment.adapter.clearSelection();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            String progress = values[values.length - 1].toString();
            if (this.progressText != null)
                this.progressText.setText(progress + "%");

        }

        /**
         * Clears the shared scannedPaths list and blocks back navigation while the documents are
         * deleted.
         */
        @Override
        protected void onPreExecute() {
            scannedPaths.clear();
            backEnabled = false;
        }
    }

    //Used to delete archive files.
    @SuppressLint("StaticFieldLeak")
    public class ArchiveDeleteTask extends AsyncTask {
        /**
         * Deletes the selected archives from disk and from MainActivity.archiveFiles, following
         * the same steps as the other delete tasks.
         */
        TextView progressText = null;
        Dialog dialog = null;
        Context context;

        ArchiveDeleteTask(Context context, TextView progressText, Dialog dialog) {
            this.context = context;
            this.progressText = progressText;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            List selectedList = ArchiveListFragment.adapter.getSelectedItems();

            // Positions are removed from highest to lowest so earlier removals do not shift later
            // ones.
            Collections.sort(selectedList, Collections.<Integer>reverseOrder());
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    File movingImageFile = new File(MainActivity.archiveFiles.get((Integer) selectedList.get(i)).getPath());
                    scannedPaths.add(movingImageFile.getAbsolutePath());
                    if (movingImageFile.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        movingImageFile.delete();
                    } else {
                        StorageHelper.deleteFile(context, movingImageFile);
                    }
                    if (MainActivity.pathHistory.size() != 0) {
                        for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                            if (movingImageFile.getAbsolutePath().equals(MainActivity.pathHistory.get(j))) {
                                MainActivity.pathHistory.clear();
                                MainActivity.previousIndex = 0;
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                // The archive entry is removed by int position whether or not the file delete
                // succeeded.
                try {
                    int index = (Integer) selectedList.get(i);
                    MainActivity.archiveFiles.remove(index);
                } catch (Exception e) {

                }
                try {
                    publishProgress(i * 100 / selectedList.size());
                } catch (Exception e) {

                }
            }

            String[] fs = new String[scannedPaths.size()];
            fs = scannedPaths.toArray(fs);

            // Rescans the deleted archive paths and drops the MediaStore row behind each returned
            // URI.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    fs,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {

                            }
                        }
                    });
            return null;
        }

        /**
         * Final steps on the main thread: dismiss, re-enable back, clear the archive selection.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!Menu_Activity.this.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }

            backEnabled = true;
            ArchiveListFragment.adapter.clearSelection();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            String progress = values[values.length - 1].toString();
            if (this.progressText != null)
                this.progressText.setText(progress + "%");

        }

        /**
         * Clears the shared path list and blocks back navigation for the duration of the archive
         * delete.
         */
        @Override
        protected void onPreExecute() {
            scannedPaths.clear();
            backEnabled = false;
        }
    }

    //Used to delete apk files.
    @SuppressLint("StaticFieldLeak")
    public class AppDeleteTask extends AsyncTask {
        /**
         * Deletes the selected apk files from disk and from MainActivity.apkFiles. onClick creates
         * it with the application context.
         */
        TextView progressText = null;
        Dialog dialog = null;
        Context context;

        AppDeleteTask(Context context, TextView progressText, Dialog dialog) {
            this.context = context;
            this.progressText = progressText;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            List selectedList = ApkListFragment.adapter.getSelectedItems();
            // Reverse-sorting the positions keeps each later remove(index) aimed at the intended
            // apk.
            Collections.sort(selectedList, Collections.<Integer>reverseOrder());
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    File movingImageFile = new File(MainActivity.apkFiles.get((Integer) selectedList.get(i)).getPath());
                    scannedPaths.add(movingImageFile.getAbsolutePath());
                    if (movingImageFile.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        movingImageFile.delete();
                    } else {
                        StorageHelper.deleteFile(context, movingImageFile);
                    }
                    // If a deleted apk was pending for copy or move, all pending paths are dropped
                    // and previousIndex returns to 0.
                    if (MainActivity.pathHistory.size() != 0) {
                        for (int j = 0; j < MainActivity.pathHistory.size(); j++) {
                            if (movingImageFile.getAbsolutePath().equals(MainActivity.pathHistory.get(j))) {
                                MainActivity.pathHistory.clear();
                                MainActivity.previousIndex = 0;
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                try {
                    int index = (Integer) selectedList.get(i);
                    MainActivity.apkFiles.remove(index);
                } catch (Exception e) {

                }
                try {
                    publishProgress(i * 100 / selectedList.size());
                } catch (Exception e) {

                }
            }

            String[] fs = new String[scannedPaths.size()];
            fs = scannedPaths.toArray(fs);

            // Rescans the deleted apk paths so the callback can delete their MediaStore rows
            // through the returned URIs.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    fs,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {

                            }
                        }
                    });
            return null;
        }

        /**
         * Dismisses the dialog unless finishing, then re-enables back and clears the apk
         * selection.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!Menu_Activity.this.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }

            backEnabled = true;
            ApkListFragment.adapter.clearSelection();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            String progress = values[values.length - 1].toString();
            if (this.progressText != null)
                this.progressText.setText(progress + "%");

        }

        /**
         * Clears the shared path list and blocks back navigation before the apk deletes begin.
         */
        @Override
        protected void onPreExecute() {
            scannedPaths.clear();
            backEnabled = false;
        }
    }

    /**
     * Dispatches every click registered in initViews by view id. Selection actions branch on
     * selectedTab and work on the static adapter of that category's fragment; drawer items change
     * MainActivity.selectedIndex, open other screens or highlight menu items.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            /*
            * Use to send selected multiple files.
            * */
            case R.id.multi_selected_send:
                // Each share builds its intent from the current selection before clearSelection
                // runs, because clearing first would leave nothing to share.
                if (selectedTab == 0) {
                    shareImages();
                    ImageGridFragment.adapter.clearSelection();
                }
                if (selectedTab == 1) {
                    shareAudios();
                    AudioFragment.adapter.clearSelection();
                }
                if (selectedTab == 2) {
                    shareVideos();
                    VideoFragment.videoAdapter.clearSelection();
                }
                if (selectedTab == 3) {
                    shareDocuments();
                    DocumentFragment.adapter.clearSelection();
                }
                if (selectedTab == 4) {
                    shareArchives();
                    ArchiveListFragment.adapter.clearSelection();
                }
                if (selectedTab == 5) {
                    shareApps();
                    ApkListFragment.adapter.clearSelection();
                }
                if (selectedTab == 6) {
                    shareRecents();
                    RecentsFragment.adapter.clearSelection();
                    // Returning here skips the break below and has the same effect.
                    return;
                }

                break;
            /*
            * Use to clear the selection of every list.
            * */
            case R.id.multi_selected_remove:
                // Clears the selection in all seven category adapters, not only the current one.
                // Each call has its own try, so an adapter field that was never set throws and is
                // skipped.
                try {
                    ImageGridFragment.adapter.clearSelection();
                } catch (Exception ex) {

                }
                try {
                    AudioFragment.adapter.clearSelection();
                } catch (Exception ex) {

                }
                try {
                    VideoFragment.videoAdapter.clearSelection();
                } catch (Exception ex) {

                }
                try {
                    DocumentFragment.adapter.clearSelection();
                } catch (Exception ex) {

                }
                try {
                    ArchiveListFragment.adapter.clearSelection();
                } catch (Exception ex) {

                }
                try {
                    ApkListFragment.adapter.clearSelection();
                } catch (Exception ex) {

                }
                try {
                    RecentsFragment.adapter.clearSelection();
                } catch (Exception ex) {

                }
                break;
            /*
            * Use to show summary of selected items wheather they are audios,videos,docs,archives,or apps.
            * */
            case R.id.multi_selected_info:
                // Shows the summary or info sheet of the current tab; images pick between a
                // multi-item summary and a single-item sheet in showImageDialog.
                if (selectedTab == 0) {
                    showImageDialog();
                }
                if (selectedTab == 1) {
                    showAudioDialog();
                }
                if (selectedTab == 2) {
                    showVideoDialog();
                }
                if (selectedTab == 3) {
                    showDocumentDialog();
                }
                if (selectedTab == 4) {
                    showArchiveDialog();
                }
                if (selectedTab == 5) {
                    showAppDialog();
                }
                if (selectedTab == 6) {
                    showRecentDialog();
                    return;
                }
                break;
            /*
            * Use to delete selected items.
            * */
            case R.id.multi_selected_delete:
                // Before deleting, when an SD-card path exists on Lollipop or later, makes sure a
                // persistable tree permission is held. If not, it launches the document tree
                // picker with request code 2, which onActivityResult checks. The delete dialog
                // below is still shown right away, without waiting for the picker result.
                if (MainActivity.externalStoragePath != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Uri sdUri = StorageHelper.getSdCardUri(Menu_Activity.this);
                        if (sdUri != null) {
                            // The stored URI counts as matching the SD card when its text contains
                            // the last segment of externalStoragePath; for example,
                            // "/storage/1A2B-3C4D" gives "1A2B-3C4D".
                            String sdPath = new File(MainActivity.externalStoragePath).getName();
                            if (sdUri.toString().contains(sdPath)) {
                                try {
                                    // takePersistableUriPermission throws SecurityException when
                                    // no such grant was offered for the URI; that case falls back
                                    // to asking the user to pick the tree again.
                                    getContentResolver().takePersistableUriPermission(sdUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } catch (Exception e) {
                                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(i, 2);
                                }
                            } else {
                                // A stored URI that does not match the current card causes every
                                // entry in the Hawk store to be deleted. The SD-card URI is then
                                // read from StorageHelper once more.
                                com.orhanobut.hawk.Hawk.count();
                                com.orhanobut.hawk.Hawk.deleteAll();

                                Uri sdUri2 = StorageHelper.getSdCardUri(Menu_Activity.this);
                                if (sdUri2 != null) {
                                    try {
                                        getContentResolver().takePersistableUriPermission(sdUri2, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    } catch (Exception e) {
                                        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        startActivityForResult(i, 2);
                                    }
                                } else {
                                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(i, 2);
                                }
                            }
                        } else {
                            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(i, 2);
                        }
                    }
                }

                // Each tab opens a DeleteProgressDialog that cannot be cancelled by back or
                // outside touches. Its onDelete callback starts that tab's delete task with the
                // dialog's status view and dialog, and onCancel only dismisses the dialog.
                if (selectedTab == 0) {

                    DeleteProgressDialog deleteProgressDialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            // The image and audio tasks receive activityContext while the other
                            // four receive the application context; that context is what
                            // StorageHelper.deleteFile gets for paths outside
                            // /storage/emulated/0/.
                            ImageDeleteTask imageDeleteTask = new ImageDeleteTask(activityContext, statusText, dialog);
                            imageDeleteTask.execute();
                        }

                        @Override
                        public void onCancel(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    deleteProgressDialog.setCancelable(false);
                    deleteProgressDialog.show(Menu_Activity.this.getSupportFragmentManager(), "");
                }
                if (selectedTab == 1) {
                    DeleteProgressDialog deleteProgressDialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            AudioDeleteTask audioDeleteTask = new AudioDeleteTask(activityContext, statusText, dialog);
                            audioDeleteTask.execute();
                        }

                        @Override
                        public void onCancel(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    deleteProgressDialog.setCancelable(false);
                    deleteProgressDialog.show(Menu_Activity.this.getSupportFragmentManager(), "");
                }
                if (selectedTab == 2) {
                    DeleteProgressDialog deleteProgressDialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            VideoDeleteTask videoDeleteTask = new VideoDeleteTask(getApplicationContext(), statusText, dialog);
                            videoDeleteTask.execute();
                        }

                        @Override
                        public void onCancel(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    deleteProgressDialog.setCancelable(false);
                    deleteProgressDialog.show(Menu_Activity.this.getSupportFragmentManager(), "");
                }
                if (selectedTab == 3) {
                    DeleteProgressDialog deleteProgressDialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            DocumentDeleteTask documentDeleteTask = new DocumentDeleteTask(getApplicationContext(), statusText, dialog);
                            documentDeleteTask.execute();
                        }

                        @Override
                        public void onCancel(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    deleteProgressDialog.setCancelable(false);
                    deleteProgressDialog.show(Menu_Activity.this.getSupportFragmentManager(), "");
                }
                if (selectedTab == 4) {
                    DeleteProgressDialog deleteProgressDialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            ArchiveDeleteTask archiveDeleteTask = new ArchiveDeleteTask(getApplicationContext(), statusText, dialog);
                            archiveDeleteTask.execute();
                        }

                        @Override
                        public void onCancel(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    deleteProgressDialog.setCancelable(false);
                    deleteProgressDialog.show(Menu_Activity.this.getSupportFragmentManager(), "");
                }
                if (selectedTab == 5) {
                    DeleteProgressDialog deleteProgressDialog = new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            AppDeleteTask appDeleteTask = new AppDeleteTask(getApplicationContext(), statusText, dialog);
                            appDeleteTask.execute();
                        }

                        @Override
                        public void onCancel(View view, Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    deleteProgressDialog.setCancelable(false);
                    deleteProgressDialog.show(Menu_Activity.this.getSupportFragmentManager(), "");
                    // Returning here skips the break below and has the same effect.
                    return;
                }
                break;
            /*
            * Use to collect paths of selected audios, videos, docs, archives, apk, recents
            * use it for copy file.
            * */
            case R.id.multi_selected_copy:
                // Copy records the selected paths in MainActivity.pathHistory and clears the
                // selection; no file is copied here.
                Toast.makeText(getApplicationContext(), "Copy", Toast.LENGTH_SHORT).show();
                if (selectedTab == 0) {
                    collectImagePaths();
                    ImageGridFragment.adapter.clearSelection();
                }
                if (selectedTab == 1) {
                    collectAudioPaths();
                    AudioFragment.adapter.clearSelection();
                }
                if (selectedTab == 2) {
                    collectVideoPaths();
                    VideoFragment.videoAdapter.clearSelection();
                }
                if (selectedTab == 3) {
                    collectDocumentPaths();
                    DocumentFragment.adapter.clearSelection();
                }
                if (selectedTab == 4) {
                    collectArchivePaths();
                    ArchiveListFragment.adapter.clearSelection();
                }
                if (selectedTab == 5) {
                    collectAppPaths();
                    ApkListFragment.adapter.clearSelection();
                }
                if (selectedTab == 6) {
                    collectRecentPaths();
                    RecentsFragment.adapter.clearSelection();
                }
                //If selected list size is 0 then return it.
                if (MainActivity.pathHistory.size() == 0) {
                    return;
                }
                // This runs after the collector, which already set 2 for a non-empty list, so copy
                // always ends with previousIndex 2; the empty case returns above and leaves the
                // value unchanged.
                MainActivity.previousIndex = 2;
                break;
            /*
            * Use to collect paths of selected audios, videos, docs, archives, apk, recents
            * use it for move file.
            * */
            case R.id.multi_selected_move:
                // Move records paths exactly as copy does; only the previousIndex value written at
                // the end tells the two apart.
                Toast.makeText(getApplicationContext(), "Move", Toast.LENGTH_SHORT).show();
                if (selectedTab == 0) {
                    collectImagePaths();
                    ImageGridFragment.adapter.clearSelection();
                }
                if (selectedTab == 1) {
                    collectAudioPaths();
                    AudioFragment.adapter.clearSelection();
                }
                if (selectedTab == 2) {
                    collectVideoPaths();
                    VideoFragment.videoAdapter.clearSelection();
                }
                if (selectedTab == 3) {
                    collectDocumentPaths();
                    DocumentFragment.adapter.clearSelection();
                }
                if (selectedTab == 4) {
                    collectArchivePaths();
                    ArchiveListFragment.adapter.clearSelection();
                }
                if (selectedTab == 5) {
                    collectAppPaths();
                    ApkListFragment.adapter.clearSelection();
                }
                if (selectedTab == 6) {
                    collectRecentPaths();
                    RecentsFragment.adapter.clearSelection();
                }
                //If selected list size is 0 then return it.
                if (MainActivity.pathHistory.size() == 0) {
                    return;
                }
                // Overwrites the 2 set by the collector, so a recorded move is marked with 1 and a
                // copy with 2.
                MainActivity.previousIndex = 1;
                break;
            case R.id.main_menu:
                drawer.toggleMenu();
                break;
            // A rescan first hides the scan button and shows the spinner;
            // MediaScanTask.onPostExecute reverses both.
            case R.id.iv_media_scan:
                mediaScanButton.setVisibility(View.GONE);
                mainLoadingView.show();
                // Gathers every path currently listed for the tab, not just the selected ones, as
                // the input for the media scanner.
                final ArrayList<String> paths = new ArrayList<>();
                if (selectedTab == 0) {
                    for (int i = 0; i < MainActivity.imageFiles.size(); i++)
                        paths.add(MainActivity.imageFiles.get(i).getPath());
                }
                if (selectedTab == 1) {
                    for (int i = 0; i < MainActivity.audioFiles.size(); i++)
                        paths.add(MainActivity.audioFiles.get(i).getPath());
                }
                if (selectedTab == 2) {
                    for (int i = 0; i < MainActivity.videoFiles.size(); i++)
                        paths.add(MainActivity.videoFiles.get(i).getPath());
                }
                if (selectedTab == 3) {
                    for (int i = 0; i < MainActivity.documentFiles.size(); i++)
                        paths.add(MainActivity.documentFiles.get(i).getPath());
                }
                if (selectedTab == 4) {
                    for (int i = 0; i < MainActivity.archiveFiles.size(); i++)
                        paths.add(MainActivity.archiveFiles.get(i).getPath());
                }
                if (selectedTab == 5) {
                    for (int i = 0; i < MainActivity.apkFiles.size(); i++)
                        paths.add(MainActivity.apkFiles.get(i).getPath());
                }
                if (selectedTab == 6) {
                    // Recent items are looked up by id as well; a missing row gives a null path,
                    // which the scanner cannot take, so it is left out of the scan paths.
                    for (int i = 0; i < MainActivity.recentFiles.size(); i++) {
                        String recentUri = MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.recentFiles.get(i).getId();
                        String recentFilePath = getPathFromUri(getApplicationContext(), Uri.parse(recentUri));
                        if (recentFilePath != null) paths.add(recentFilePath);
                    }
                }

                if (paths != null) {
                    // The scan only starts once the dialog reports its views. They are kept in
                    // fields for onMediaScanFinished, and loader 0 is restarted with the paths.
                    // restartLoader builds a fresh FileScanLoader through onCreateLoader, and
                    // forceLoad is needed because the loader does not start itself.
                    ScanProgressDialog scandialog = new ScanProgressDialog(new ScanProgressDialog.ProgressListener() {
                        @Override
                        public void onProgressViewsReady(Dialog dialog, TextView statusText, AVLoadingIndicatorView loadingView) {
                            scanDialog = dialog;
                            scanStatusText = statusText;
                            scanLoadingView = loadingView;
                            Bundle b = new Bundle();
                            // The key "ArrayList" must match the one onCreateLoader reads.
                            b.putStringArrayList("ArrayList", paths);
                            getLoaderManager().restartLoader(0, b, Menu_Activity.this).forceLoad();
                        }
                    });
                    // setCancelable(false) keeps the dialog up until MediaScanTask dismisses it.
                    // If show() throws, the dialog never becomes ready, so no scan starts and the
                    // spinner stays visible.
                    try {
                        scandialog.setCancelable(false);
                        scandialog.show(Menu_Activity.this.getSupportFragmentManager(), "");
                    } catch (Exception ex) {

                    }
                }
                break;
            // Home, internal and external each record their scope in MainActivity.selectedIndex
            // (0, 1 or 2) and finish this activity; the later scans read that index.
            case R.id.na_menu_home:
                /*
                * Home Item
                * */
                MainActivity.selectedIndex = 0;
                finish();
                break;
            case R.id.na_menu_internal_storage:
                /*
                * Internal Storage Item
                * */
                MainActivity.selectedIndex = 1;
                finish();
                break;
            case R.id.na_menu_external_storage:
                /*
                * External Storage Item
                * */
                MainActivity.selectedIndex = 2;
                finish();
                break;
            case R.id.na_menu_theme: {
                // Opens the theme screen; onResume then finishes this activity if
                // MainActivity.needsRestart has been set in the meantime.
                Intent intent1 = new Intent(this, Theme_Activity.class);
                startActivity(intent1);
            }

            break;
            case R.id.na_menu_password: {
                if (MainActivity.externalStoragePath != null) {
                    // Password is item 4 when the external item is shown and 3 when it is hidden,
                    // so both calls highlight the same password row.
                    highlightMenuItem(4, true);
                } else {
                    highlightMenuItem(3, false);
                }
                // The request code and the "type" extra are both 1 when
                // com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet() is true, and 0 otherwise.
                // onActivityResult only acts on code 2.
                int passwordType = com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet() ? 1 : 0;
                Intent intent = new Intent(Menu_Activity.this, LockActivity.class);
                intent.putExtra("type", passwordType);
                startActivityForResult(intent, passwordType);
                return;
            }
            // Change password highlights item 5 or 4 depending on the external item and launches
            // LockActivity with type 2, request code 2 and an enter-old-passcode message.
            case R.id.na_menu_change_password: {
                if (MainActivity.externalStoragePath != null) {
                    highlightMenuItem(5, true);
                } else {
                    highlightMenuItem(4, false);
                }
                Intent intent = new Intent(Menu_Activity.this, LockActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("message", getString(R.string.enter_old_passcode));
                startActivityForResult(intent, 2);
                return;
            }
            case R.id.na_menu_rate_as: {
                // Rating only highlights its row, item 6 or 5; no other action follows.
                if (MainActivity.externalStoragePath != null) {
                    highlightMenuItem(6, true);
                } else {
                    highlightMenuItem(5, false);
                }
                break;
            }
            // The close icon toggles the drawer like the main menu button; it is only reachable
            // while the drawer is open, so it closes it.
            case R.id.na_menu_close:
                drawer.toggleMenu();
                break;
            default:
                break;
        }
    }

    /*
    * Used to show summary of selected images
    */
    private void showImageDialog() {
        // More than one selected image opens ImagesSummarySheet with the positions. One or fewer
        // opens ImageInfoSheet for the first selected image, passing its MediaStore id as "id" and
        // 0 as "idOrPath".
        if (ImageGridFragment.adapter.getSelectedItems().size() > 1) {
            ImagesSummarySheet bottomSheetFragment = ImagesSummarySheet.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("id", 0);
            bundle.putIntegerArrayList("arrayList", (ArrayList) ImageGridFragment.adapter.getSelectedItems());
            bottomSheetFragment.setArguments(bundle);
            try {
                bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
            } catch (Exception ex) {

            }
        } else {
            ImageInfoSheet bottomSheetFragment = ImageInfoSheet.newInstance();
            Bundle bundle = new Bundle();
            // getId() holds a Long; intValue keeps only its low 32 bits, which is enough while
            // MediaStore ids stay within the int range.
            bundle.putInt("id", MainActivity.imageFiles.get((Integer) ImageGridFragment.adapter.getSelectedItems().get(0)).getId().intValue());
            bundle.putInt("idOrPath", 0);
            bottomSheetFragment.setArguments(bundle);
            try {
                bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
            } catch (Exception ex) {

            }
        }
    }

    /*
    * Used to collect paths to share multipe images.
    */
    private void shareImages() {
        Intent target = new Intent();
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        target.setType("image/*");

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        List selectedList = ImageGridFragment.adapter.getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            Uri imageUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + MainActivity.imageFiles.get((Integer) selectedList.get(i)).getId());
            imageUris.add(imageUri);
        }

        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(target);
    }

    /**
     * Stores the selected images' paths in MainActivity.pathHistory, in selection order, and sets
     * previousIndex to 2 when any were found.
     */
    private void collectImagePaths() {
        MainActivity.pathHistory.clear();
        List selectedList = ImageGridFragment.adapter.getSelectedItems();

        for (int i = 0; i < selectedList.size(); i++) {
            MainActivity.pathHistory.add(MainActivity.imageFiles.get((Integer) selectedList.get(i)).getPath());
        }
        //If selected list size is 0 then return it.
        if (MainActivity.pathHistory.size() == 0) {
            return;
        }
        MainActivity.previousIndex = 2;
    }

    /**
     * Audio uses AudioInfoSheet with "id" 1 and the selected positions, whatever the number of
     * selected items.
     */
    private void showAudioDialog() {
        AudioInfoSheet bottomSheetFragment = AudioInfoSheet.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 1);
        bundle.putIntegerArrayList("arrayList", (ArrayList) AudioFragment.adapter.getSelectedItems());
        bottomSheetFragment.setArguments(bundle);
        try {
            bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
        } catch (Exception ex) {

        }
    }

    private void shareAudios() {
        Intent target = new Intent();
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        target.setType("audio/*");

        ArrayList<Uri> audioUris = new ArrayList<Uri>();
        List selectedList = AudioFragment.adapter.getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            Uri audioUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + MainActivity.audioFiles.get((Integer) selectedList.get(i)).getId());
            audioUris.add(audioUri);
        }

        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, audioUris);
        startActivity(target);
    }

    /**
     * Records the stored paths of the selected audio rows for a later copy or move.
     */
    private void collectAudioPaths() {
        MainActivity.pathHistory.clear();
        List selectedList = AudioFragment.adapter.getSelectedItems();

        for (int i = 0; i < selectedList.size(); i++) {
            MainActivity.pathHistory.add(MainActivity.audioFiles.get((Integer) selectedList.get(i)).getPath());
        }
        //If selected list size is 0 then return it.
        if (MainActivity.pathHistory.size() == 0) {
            return;
        }
        MainActivity.previousIndex = 2;
    }

    /**
     * Videos always use VideosSummarySheet, with "id" 2 and the selected positions.
     */
    private void showVideoDialog() {
        VideosSummarySheet bottomSheetFragment = VideosSummarySheet.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 2);
        bundle.putIntegerArrayList("arrayList", (ArrayList) VideoFragment.videoAdapter.getSelectedItems());
        bottomSheetFragment.setArguments(bundle);
        try {
            bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
        } catch (Exception ex) {

        }
    }

    private void shareVideos() {
        Intent target = new Intent();
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        target.setType("video/*");

        ArrayList<Uri> videoUris = new ArrayList<Uri>();
        List selectedList = VideoFragment.videoAdapter.getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            Uri videoUri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + MainActivity.videoFiles.get((Integer) selectedList.get(i)).getId());
            videoUris.add(videoUri);
        }

        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
        startActivity(target);
    }

    /**
     * Records the stored paths of the selected videos in MainActivity.pathHistory for a later copy
     * or move.
     */
    private void collectVideoPaths() {
        MainActivity.pathHistory.clear();
        List selectedList = VideoFragment.videoAdapter.getSelectedItems();

        for (int i = 0; i < selectedList.size(); i++) {
            MainActivity.pathHistory.add(MainActivity.videoFiles.get((Integer) selectedList.get(i)).getPath());
        }
        //If selected list size is 0 then return it.
        if (MainActivity.pathHistory.size() == 0) {
            return;
        }
        MainActivity.previousIndex = 2;
    }

    /**
     * Documents use MediaInfoSheet with "id" 3, the same sheet that archives (4) and apps (5) use.
     */
    private void showDocumentDialog() {
        MediaInfoSheet bottomSheetFragment = MediaInfoSheet.newInstance();

        Bundle bundle = new Bundle();
        bundle.putInt("id", 3);
        bundle.putIntegerArrayList("arrayList", (ArrayList) DocumentFragment.adapter.getSelectedItems());
        bottomSheetFragment.setArguments(bundle);
        try {
            bottomSheetFragment.show(this.getSupportFragmentManager(), "jojo");
        } catch (Exception ex) {

        }

    }

    private void shareDocuments() {
        Intent target = new Intent();
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        target.setType("file/*");

        ArrayList<Uri> documentUris = new ArrayList<Uri>();
        List selectedList = DocumentFragment.adapter.getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            Uri documentUri = Uri.parse(MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.documentFiles.get((Integer) selectedList.get(i)).getId());
            documentUris.add(documentUri);
        }

        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, documentUris);
        startActivity(target);
    }

    /*
     * This method is used to highlight menu items using given index position.
     * Only the storage items close the drawer after being highlighted.
     */
    public void highlightMenuItem(int position, boolean isExternalSdCardAvailable) {
        // Highlights the drawer item at position and resets every other one to the highlight color
        // on a transparent background. The true layout has seven items, 0 to 6; the false layout
        // has six, because the external storage item is absent.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;
        // Accent color with a light alpha for the selected item background.
        color = 0x12000000 | color & 0x00FFFFFF;
        if (isExternalSdCardAvailable == true) {
            // Trace for position 1: index 0 is reset, index 1 is highlighted and sets
            // selectedIndex to 1, the drawer closes, then indexes 2 to 6 are reset. For position
            // 4, the password row is highlighted and the loop goes on without closing.
            for (int i = 0; i <= 6; i++) {
                if (position == i) {
                    // Inside this switch, continue skips the drawer.closeMenu() call and goes on to the
                    // next index, so the remaining items are still reset. break only leaves the
                    // switch, after which drawer.closeMenu() runs. Only positions 0 to 2 also write
                    // MainActivity.selectedIndex.
                    switch (position) {
                        case 0:
                            homeText.setTextColor(MainActivity.accentColor);
                            homeIcon.setColorFilter(MainActivity.accentColor);
                            homeMenuItem.setBackgroundColor(color);
                            MainActivity.selectedIndex = 0;
                            break;
                        case 1:
                            internalStorageText.setTextColor(MainActivity.accentColor);
                            internalStorageIcon.setColorFilter(MainActivity.accentColor);
                            internalStorageMenuItem.setBackgroundColor(color);
                            MainActivity.selectedIndex = 1;
                            break;
                        case 2:
                            externalStorageText.setTextColor(MainActivity.accentColor);
                            externalStorageIcon.setColorFilter(MainActivity.accentColor);
                            externalStorageMenuItem.setBackgroundColor(color);
                            MainActivity.selectedIndex = 2;

                            break;
                        case 3:
                            themeText.setTextColor(MainActivity.accentColor);
                            themeIcon.setColorFilter(MainActivity.accentColor);
                            themeMenuItem.setBackgroundColor(color);
                            continue;
                        case 4:
                            passwordText.setTextColor(MainActivity.accentColor);
                            passwordIcon.setColorFilter(MainActivity.accentColor);
                            passwordMenuItem.setBackgroundColor(color);
                            continue;
                        case 5:
                            ftpText.setTextColor(MainActivity.accentColor);
                            ftpIcon.setColorFilter(MainActivity.accentColor);
                            // Position 5 colors the ftp text and icon but paints the
                            // change-password row's background.
                            changePasswordItem.setBackgroundColor(color);
                            continue;
                        case 6:
                            rateAsText.setTextColor(MainActivity.accentColor);
                            rateAsIcon.setColorFilter(MainActivity.accentColor);
                            rateAsItem.setBackgroundColor(color);
                            continue;
                        default:
                            continue;
                    }

                    drawer.closeMenu();
                } else {
                    // Every index other than position returns to the highlight color with a
                    // transparent background, so earlier highlights are always undone.
                    switch (i) {
                        case 0:
                            homeText.setTextColor(MainActivity.highlightColor);
                            homeIcon.setColorFilter(MainActivity.highlightColor);
                            homeMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 1:
                            internalStorageText.setTextColor(MainActivity.highlightColor);
                            internalStorageIcon.setColorFilter(MainActivity.highlightColor);
                            internalStorageMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            externalStorageText.setTextColor(MainActivity.highlightColor);
                            externalStorageIcon.setColorFilter(MainActivity.highlightColor);
                            externalStorageMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 3:
                            themeText.setTextColor(MainActivity.highlightColor);
                            themeIcon.setColorFilter(MainActivity.highlightColor);
                            themeMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 4:
                            passwordText.setTextColor(MainActivity.highlightColor);
                            passwordIcon.setColorFilter(MainActivity.highlightColor);
                            passwordMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 5:
                            ftpText.setTextColor(MainActivity.highlightColor);
                            ftpIcon.setColorFilter(MainActivity.highlightColor);
                            changePasswordItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 6:
                            rateAsText.setTextColor(MainActivity.highlightColor);
                            rateAsIcon.setColorFilter(MainActivity.highlightColor);
                            rateAsItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        } else {
            // In this layout position 2 is the theme item. Here positions 0 and 1 are the only
            // ones that write selectedIndex and reach drawer.closeMenu().
            for (int i = 0; i < 6; i++) {
                if (position == i) {
                    switch (position) {
                        case 0:
                            homeText.setTextColor(MainActivity.accentColor);
                            homeIcon.setColorFilter(MainActivity.accentColor);
                            homeMenuItem.setBackgroundColor(color);
                            MainActivity.selectedIndex = 0;
                            break;
                        case 1:
                            internalStorageText.setTextColor(MainActivity.accentColor);
                            internalStorageIcon.setColorFilter(MainActivity.accentColor);
                            internalStorageMenuItem.setBackgroundColor(color);
                            MainActivity.selectedIndex = 1;
                            break;
                        case 2:
                            themeText.setTextColor(MainActivity.accentColor);
                            themeIcon.setColorFilter(MainActivity.accentColor);
                            themeMenuItem.setBackgroundColor(color);
                            continue;
                        case 3:
                            passwordText.setTextColor(MainActivity.accentColor);
                            passwordIcon.setColorFilter(MainActivity.accentColor);
                            passwordMenuItem.setBackgroundColor(color);
                            continue;
                        case 4:
                            ftpText.setTextColor(MainActivity.accentColor);
                            ftpIcon.setColorFilter(MainActivity.accentColor);
                            changePasswordItem.setBackgroundColor(color);
                            continue;
                        case 5:
                            rateAsText.setTextColor(MainActivity.accentColor);
                            rateAsIcon.setColorFilter(MainActivity.accentColor);
                            rateAsItem.setBackgroundColor(color);
                            continue;
                        default:
                            continue;
                    }

                    drawer.closeMenu();
                } else {
                    switch (i) {
                        case 0:
                            homeText.setTextColor(MainActivity.highlightColor);
                            homeIcon.setColorFilter(MainActivity.highlightColor);
                            homeMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 1:
                            internalStorageText.setTextColor(MainActivity.highlightColor);
                            internalStorageIcon.setColorFilter(MainActivity.highlightColor);
                            internalStorageMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            themeText.setTextColor(MainActivity.highlightColor);
                            themeIcon.setColorFilter(MainActivity.highlightColor);
                            themeMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 3:
                            passwordText.setTextColor(MainActivity.highlightColor);
                            passwordIcon.setColorFilter(MainActivity.highlightColor);
                            passwordMenuItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 4:
                            ftpText.setTextColor(MainActivity.highlightColor);
                            ftpIcon.setColorFilter(MainActivity.highlightColor);
                            changePasswordItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 5:
                            rateAsText.setTextColor(MainActivity.highlightColor);
                            rateAsIcon.setColorFilter(MainActivity.highlightColor);
                            rateAsItem.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Called from onLoadFinished after the loader's scan request has gone out. It starts
     * MediaScanTask with selectedTab as the mode, but only when all three dialog views were
     * captured; otherwise only the toast appears.
     */
    public void onMediaScanFinished(Loader<String> loader, String data) {
        Toast.makeText(getApplicationContext(), "Media Scane Finished", Toast.LENGTH_SHORT).show();
        if (scanDialog != null && scanStatusText != null && scanLoadingView != null) {
            new MediaScanTask(Menu_Activity.this, selectedTab, Menu_Activity.this.scanDialog, Menu_Activity.this.scanStatusText, Menu_Activity.this.scanLoadingView).execute();
        }
    }

    /**
     * Returns true only on Lollipop or later, for a tree URI owned by the external storage
     * provider whose tree id contains "primary"; for example, "primary:Download" matches.
     */
    public boolean isPrimaryStorageTree(Uri treeUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isExternalStorageDocument(treeUri)) {
            String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
            return treeDocId.contains("primary");
        }
        return false;
    }

    /**
     * Compares the authority against the external storage provider's fixed name; a URI from any
     * other provider returns false.
     */
    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Reads the saved theme number from the "VALUES" preferences, 0 when none is stored, and
     * applies it. It must run before setContentView so the inflated views and the colors read by
     * loadThemeColors use that theme.
     */
    public void loadPreferences() {
        MainActivity.valuesPrefs = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        int type = MainActivity.valuesPrefs.getInt("THEME", 0);
        ThemeHelper.setAppTheme(this, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the document-tree request (code 2) with RESULT_OK is handled here; a cancelled
        // picker does nothing.
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (data != null) {
                Uri treeUri = data.getData();
                // A tree that is an SD-card root is saved through StorageHelper and then granted
                // persistently, so later deletes outside /storage/emulated/0/ have write access.
                if (needsSdCardPermission(data.getData())) {

                    StorageHelper.saveSdCardUri(getApplicationContext(), treeUri);
                    if (treeUri != null) {
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    Toast.makeText(getApplicationContext(), R.string.got_permission_wr_sdcard, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other tree is rejected with a message, and the picker reopens with code
                    // 2, repeating until an SD-card root is picked or the picker is cancelled.
                    Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                    startActivityForResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE) : null, 2);
                }
            }
        }
    }

    /**
     * Only loader id 0 is ever requested, so the id is not checked; the paths come from the
     * "ArrayList" key of the bundle built in onClick.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle paths) {
        ArrayList<String> pa = paths.getStringArrayList("ArrayList");
        return new FileScanLoader(this, pa);
    }


    /**
     * The raw callback types are cast back to the String loader and result that FileScanLoader
     * produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        onMediaScanFinished((Loader<String>) loader, (String) data);

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * While a delete task is running, backEnabled is false and the back key is ignored.
     */
    @Override
    public void onBackPressed() {
        if (Menu_Activity.backEnabled) {
            super.onBackPressed();
        }
    }

    /**
     * The order matters: the theme is applied before inflation, and theme colors are read before
     * initViews uses them. activityContext is set before the tab code and the delete tasks read
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences();
        setContentView(R.layout.tablayout);

        activityContext = this;
        loadThemeColors();
        initViews();
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        parentLayout.setBackgroundColor(MainActivity.normalColor);

        /*
         * Index of the tab that was opened from the main activity.
         */
        try {
            // A missing "index" extra gives 0, so the images tab is the default.
            selectedTab = getIntent().getIntExtra("index", 0);
        } catch (Exception ex) {

        }

        Fragment fragment = null;
        if (selectedTab == 0) {
            // Every tab first flips the shared native-ads flag through MainActivity when com.a_2.d
            // returns true. An enabled flag is turned off after com.c_2.a runs; a disabled one is
            // turned on after com.a_2.b runs.
            if (MainActivity.isNativeAdsEnabled(activityContext)) {
                if (com.a_2.d(getApplicationContext())) {
                    com.c_2.a(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, false);
                }
            } else {
                if (com.a_2.d(getApplicationContext())) {
                    com.a_2.b(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, true);
                }
            }
            titleText.setText("Images");
            fragment = new ImageGridFragment();

        } else if (selectedTab == 1) {
            if (MainActivity.isNativeAdsEnabled(activityContext)) {
                if (com.a_2.d(getApplicationContext())) {
                    com.c_2.a(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, false);
                }
            } else {
                if (com.a_2.d(getApplicationContext())) {
                    com.a_2.b(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, true);
                }
            }
            titleText.setText("Audios");
            fragment = new AudioFragment();

        } else if (selectedTab == 2) {
            if (MainActivity.isNativeAdsEnabled(activityContext)) {
                if (com.a_2.d(getApplicationContext())) {
                    com.c_2.a(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, false);
                }
            } else {
                if (com.a_2.d(getApplicationContext())) {
                    com.a_2.b(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, true);
                }
            }
            titleText.setText("Videos");
            fragment = new VideoFragment();


        } else if (selectedTab == 3) {
            if (MainActivity.isNativeAdsEnabled(activityContext)) {
                if (com.a_2.d(getApplicationContext())) {
                    com.c_2.a(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, false);
                }
            } else {
                if (com.a_2.d(getApplicationContext())) {
                    com.a_2.b(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, true);
                }
            }
            titleText.setText("Documents");
            fragment = new DocumentFragment();

        } else if (selectedTab == 4) {
            if (MainActivity.isNativeAdsEnabled(activityContext)) {
                if (com.a_2.d(getApplicationContext())) {
                    com.c_2.a(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, false);
                }
            } else {
                if (com.a_2.d(getApplicationContext())) {
                    com.a_2.b(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, true);
                }
            }
            titleText.setText("Archives");
            fragment = new ArchiveListFragment();

        } else if (selectedTab == 5) {
            if (MainActivity.isNativeAdsEnabled(activityContext)) {
                if (com.a_2.d(getApplicationContext())) {
                    com.c_2.a(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, false);
                }
            } else {
                if (com.a_2.d(getApplicationContext())) {
                    com.a_2.b(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, true);
                }
            }
            titleText.setText("Apps");
            fragment = new ApkListFragment();

        } else if (selectedTab == 6) {
            if (MainActivity.isNativeAdsEnabled(activityContext)) {
                if (com.a_2.d(getApplicationContext())) {
                    com.c_2.a(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, false);
                }
            } else {
                if (com.a_2.d(getApplicationContext())) {
                    com.a_2.b(getApplicationContext());
                    MainActivity.setNativeAdsEnabled(activityContext, true);
                }
            }
            titleText.setText("Recent");
            fragment = new RecentsFragment();
        } else {
            // An index outside 0 to 6 returns early, leaving the screen without a fragment.
            return;
        }
        // The chosen fragment is added into parent_layout; its adapter becomes the static adapter
        // field that onClick and the delete tasks use.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.add(R.id.parent_layout, fragment);
        fragmentManager.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Explicitly asks the JVM to collect garbage on every resume; the call is only a
            // request to the runtime.
            System.gc();
        }catch(Exception e)
        {

        }
        // finish() does not return early, so the password sync and menu highlighting below still
        // run on a finishing activity.
        if (MainActivity.needsRestart == true) {
            finish();
        }
        try {
            // Same switch sync as the drawer's drag-open callback, so a passcode set or cleared in
            // LockActivity shows up when this activity returns.
            if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));
                changePasswordItem.setVisibility(View.VISIBLE);
            } else {
                passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                changePasswordItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }


        // Re-highlights the storage item that matches MainActivity.selectedIndex; this also closes
        // the drawer, because positions 0 to 2 reach closeMenu in both layouts.
        if (MainActivity.selectedIndex == 0) {
            if (MainActivity.externalStoragePath != null) {
                highlightMenuItem(0, true);
            } else {
                highlightMenuItem(0, false);
            }
        } else if (MainActivity.selectedIndex == 1) {
            if (MainActivity.externalStoragePath != null) {
                highlightMenuItem(1, true);
            } else {
                highlightMenuItem(1, false);
            }
        } else if (MainActivity.selectedIndex == 2) {
            if (MainActivity.externalStoragePath != null) {
                highlightMenuItem(2, true);
            } else {
                highlightMenuItem(2, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Asks for a garbage collection after the framework teardown; any exception from the
        // request is ignored.
        super.onDestroy();
        try {
            System.gc();
        }catch(Exception e)
        {

        }
    }

}
