/*
 * Runs the file manager's home screen. onCreate applies the saved theme, starts crash reporting,
 * analytics and a banner ad, and copies theme colours into static fields. It then measures
 * internal and SD card storage with StatFs and wires up the category cards and drawer rows in
 * initViews. Card clicks open category, folder, search or safe screens, and drawer rows are
 * highlighted through highlightMenuItem, whose row numbering shifts by one when an SD card is
 * present. onResume checks for the SD card again, refreshes the size labels and progress bars,
 * restores the highlighted row and asks for storage permission when it is missing.
 */
package com.example.ashish.filemanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.androd.freefilemanager.R;
import com.balram.locker.view.LockActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.ashish.filemanager.Activity.Menu_Activity;
import com.example.ashish.filemanager.Directory.Directory_Activity;
import com.example.ashish.filemanager.Directory.SearchActivity;
import com.example.ashish.filemanager.Viewer.Image_Viewer.pager.ViewPagerActivity;
import com.example.ashish.filemanager.dialog.SecurityKeyDialog;
import com.example.ashish.filemanager.model.FileItem;
import com.example.ashish.filemanager.model.RecentItem;
import com.example.ashish.filemanager.preferences.ThemeHelper;
import com.example.ashish.filemanager.preferences.Theme_Activity;
import com.example.ashish.filemanager.safe.Safe_Activity;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.mxn.soul.flowingdrawer_core.ElasticDrawer;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import io.fabric.sdk.android.Fabric;
import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, StickySwitch.OnSelectedChangeListener {
    /**
     * These static lists last as long as the process, so every MainActivity instance and any class
     * that refers to them shares one copy.
     */
    public static ArrayList<FileItem> imageFiles = new ArrayList<>();
    public static ArrayList<FileItem> audioFiles = new ArrayList<>();
    public static ArrayList<FileItem> videoFiles = new ArrayList<>();
    public static ArrayList<FileItem> documentFiles = new ArrayList<>();
    public static ArrayList<FileItem> archiveFiles = new ArrayList<>();
    public static ArrayList<RecentItem> recentFiles = new ArrayList<>();
    public static ArrayList<FileItem> apkFiles = new ArrayList<>();
    public static ArrayList<String> pathHistory = new ArrayList<>();
    /**
     * Read and cleared in onResume; setting it to true makes the next resume finish this activity
     * and relaunch it with the same intent.
     */
    public static Boolean needsRestart = false;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    static SharedPreferences defaultPrefs;
    public static SharedPreferences valuesPrefs;
    public static SharedPreferences.Editor valuesEditor;
    /**
     * Drawer row last chosen among home, internal and external (0, 1 or 2). highlightMenuItem
     * writes it and onResume reads it back to restore the highlight.
     */
    public static int selectedIndex;
    public static int previousIndex;
    /**
     * These colour fields and actionModeBackgroundRes are filled by loadThemeAttributes and must
     * be set before initViews or highlightMenuItem read them.
     */
    public static int primaryColor;
    public static int primaryDarkColor;
    public static int accentColor;
    public static int highlightColor;
    public static int normalColor;
    public static int itemTextColor;
    public static int switchThumbColor;
    public static int actionModeBackgroundRes;
    public static Typeface typeface;
    @SuppressLint("StaticFieldLeak")
    public static String externalStoragePath;
    FrameLayout bannerContainer;
    CardView imagesCard;
    CardView audioCard;
    CardView videoCard;
    CardView documentCard;
    CardView archiveCard;
    CardView appCard;
    CardView recentCard;
    CardView downloadsCard;
    CardView safeCard;
    ImageView mainMenuButton;
    LinearLayout gridViewParent;
    RelativeLayout toolbarLayout;
    RelativeLayout navigationTitleLayout;
    RelativeLayout bgTitleImageLayout;
    ImageView passwordMenuIcon;
    ImageView ftpMenuIcon;
    ImageView rateMenuIcon;
    ImageView naMenuCloseIcon;
    LinearLayout homeMenuLayout;
    LinearLayout internalMenuLayout;
    LinearLayout externalMenuLayout;
    LinearLayout themeMenuLayout;
    LinearLayout passwordMenuLayout;
    LinearLayout changePasswordMenuLayout;
    LinearLayout rateMenuLayout;
    StickySwitch passwordSwitch;
    /**
     * internalTotalSize holds whole units with no suffix (for example "64"). The used and external
     * sizes hold one decimal (for example "23.5"). onResume parses all of them back with
     * Float.parseFloat.
     */
    String internalTotalSize;
    String internalUsedSize;
    String externalTotalSize;
    String externalUsedSize;
    TextView internalSizeText;
    TextView internalUsedText;
    TextView externalSizeText;
    TextView externalUsedText;
    RoundCornerProgressBar internalProgress;
    RoundCornerProgressBar externalProgress;
    RelativeLayout externalStorageLayout;
    RelativeLayout externalStorageNullLayout;
    RelativeLayout internalStorageLayout;
    RelativeLayout menuFragmentLayout;
    RelativeLayout naBackgroundLayout;
    TextView titleText;
    TextView imagesLabel;
    TextView audioLabel;
    TextView videoLabel;
    TextView documentLabel;
    TextView archiveLabel;
    TextView appLabel;
    TextView recentLabel;
    TextView downloadLabel;
    TextView safeLabel;
    @SuppressLint("StaticFieldLeak")
    TextView naMenuTitleText;
    @SuppressLint("StaticFieldLeak")
    TextView naStorageText;
    @SuppressLint("StaticFieldLeak")
    TextView naToolsText;
    TextView naHomeText;
    TextView naInternalText;
    TextView naExternalText;
    TextView naThemeText;
    TextView naPasswordText;
    TextView naFtpText;
    TextView naRateText;
    ImageView naHomeIcon;
    ImageView naInternalIcon;
    ImageView naExternalIcon;
    ImageView naThemeIcon;
    ImageView searchIcon;
    SharedPreferences firstTimePrefs;
    SharedPreferences recoveryPrefs;
    /**
     * Always set to externalStoragePath != null right after the path is looked up. It decides both
     * the storage card layout and the drawer row numbering.
     */
    Boolean externalStorageAvailable = false;
    public ProgressBar progressBar;
    /**
     * Request code expected from the SD card folder picker in onActivityResult.
     */
    private final int SECURITY_DIALOG_CODE = 15;
    private FlowingDrawer drawer;
    private AdView adView;

    // Method to set native ads enabled
    public static void setNativeAdsEnabled(Context context, Boolean enabled) {
        // The file name is the string form of defaultPrefs. Writer and reader use the same
        // expression, so they meet in the same file only while defaultPrefs is unchanged between
        // the two calls.
        SharedPreferences sp = context.getSharedPreferences(String.valueOf(defaultPrefs), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ntvads", enabled);
        editor.apply();
    }

    // This fuction gets boolean from preferences
    public static boolean isNativeAdsEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(String.valueOf(defaultPrefs), MODE_PRIVATE);
        // Returns true when the flag has never been stored.
        return sp.getBoolean("ntvads", true);
    }

    // Function to get the SD Card root directory, or null if there is none
    public static String getExternalSdPath(Context context) {
        // getExternalFilesDirs returns one app-specific folder per storage volume and may put null
        // in place of a volume that is not mounted. The null check skips those entries, and the
        // comparison skips the primary volume's folder.
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                // Cutting at "/Android/data" leaves the volume root. For example,
                // "/storage/sdcard1/Android/data/pkg/files/external" becomes "/storage/sdcard1".
                // The first secondary volume that contains the marker wins.
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    // A folder without the marker is only logged, and the loop moves on to the
                    // next volume.
                    Log.w("asd", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    return new File(file.getAbsolutePath().substring(0, index)).getPath();
                }
            }
        }
        // Reached when the only volume is the primary one or no secondary folder has the marker;
        // callers treat null as "no SD card".
        return null;
    }

    private void loadStorageInfo() {
        File internalStorage = Environment.getDataDirectory();
        // The label ends in "gb" (for example "64gb"). The next lines drop the last two characters
        // so only the number "64" is left for onResume to parse.
        internalTotalSize = getInternalStorageLabel();
        StringBuilder builder = new StringBuilder(internalTotalSize);
        builder.setLength(builder.length() - 2);
        internalTotalSize = builder.toString();
        // StatFs reports on the filesystem that holds the data directory. Used is total minus
        // available, converted to GB by getUsedSpace.
        float usedInternalSize = getUsedSpace(internalStorage.getPath(), com.filesize.util.unit.SizeUnit.GB);
        // The used amount, formatted to one decimal (23.456 becomes "23.5"). Locale.US forces a
        // '.' separator so that Float.parseFloat in onResume can read it back.
        internalUsedSize = String.valueOf(String.format(Locale.US, "%.1f", usedInternalSize));
        float availableInternalSize = getAvailableSpace(internalStorage.getPath(), com.filesize.util.unit.SizeUnit.GB);
        float totalInternalSize = usedInternalSize + availableInternalSize;
        externalTotalSize = String.valueOf(String.format(Locale.US, "%.1f", totalInternalSize));
        externalStorageLayout = findViewById(R.id.l_external_storage);
        externalStorageNullLayout = findViewById(R.id.l_null_external_storage);
        // This branch keeps the two layouts' visibility matching externalStorageAvailable.
        // onResume relies on that match to decide whether to call this method again.
        if (externalStorageAvailable) {
            // Asks the media scanner to scan the SD card root. Its completion callback does
            // nothing, so the call does not wait for the scan.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{(new File(externalStoragePath)).toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            externalStorageNullLayout.setVisibility(View.GONE);
            externalStorageLayout.setVisibility(View.VISIBLE);
            float usedExternalSize = getUsedSpace(externalStoragePath, com.filesize.util.unit.SizeUnit.GB);
            externalUsedSize = String.valueOf(String.format(Locale.US, "%.1f", usedExternalSize));
            float availableExternalSize = getAvailableSpace(externalStoragePath, com.filesize.util.unit.SizeUnit.GB);
            float totalExternalSize = usedExternalSize + availableExternalSize;
            externalTotalSize = String.valueOf(String.format(Locale.US, "%.1f", totalExternalSize));
            // The external card only gets a click listener when a card is present, because its
            // click opens externalStoragePath, which is null otherwise.
            externalStorageLayout.setOnClickListener(this);
        } else {
            externalStorageLayout.setVisibility(View.GONE);
            externalStorageNullLayout.setVisibility(View.VISIBLE);
        }
        internalStorageLayout = findViewById(R.id.l_internal_storage);
        internalStorageLayout.setOnClickListener(this);
    }

    @SuppressLint({"NewApi", "SetTextI18n", "ClickableViewAccessibility"})
    private void initViews() {
        // Reads the static typeface and colours, so onCreate runs it only after
        // loadThemeAttributes and after the typeface is loaded. It also reads
        // externalStorageAvailable to hide the external drawer row.
        titleText = findViewById(R.id.title);
        titleText.setTypeface(typeface);
        toolbarLayout = findViewById(R.id.toolbarlayout);
        toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        bgTitleImageLayout = findViewById(R.id.bg_title_image);
        // actionModeBackgroundRes is a drawable resource id, not a colour, so it is loaded here
        // through getResources.
        Drawable drawable = getResources().getDrawable(actionModeBackgroundRes);
        bgTitleImageLayout.setBackground(drawable);
        mainMenuButton = findViewById(R.id.main_menu);
        mainMenuButton.setOnClickListener(this);
        menuFragmentLayout = findViewById(R.id.menufragment);
        menuFragmentLayout.setBackgroundColor(normalColor);
        imagesCard = findViewById(R.id.card_images);
        imagesCard.setCardBackgroundColor(normalColor);
        imagesCard.setOnClickListener(this);
        audioCard = findViewById(R.id.card_audio);
        audioCard.setCardBackgroundColor(normalColor);
        audioCard.setOnClickListener(this);
        videoCard = findViewById(R.id.card_video);
        videoCard.setCardBackgroundColor(normalColor);
        videoCard.setOnClickListener(this);
        documentCard = findViewById(R.id.card_document);
        documentCard.setCardBackgroundColor(normalColor);
        documentCard.setOnClickListener(this);
        archiveCard = findViewById(R.id.card_archive);
        archiveCard.setCardBackgroundColor(normalColor);
        archiveCard.setOnClickListener(this);
        appCard = findViewById(R.id.card_applection);
        appCard.setCardBackgroundColor(normalColor);
        appCard.setOnClickListener(this);
        recentCard = findViewById(R.id.card_recent);
        recentCard.setCardBackgroundColor(normalColor);
        recentCard.setOnClickListener(this);
        downloadsCard = findViewById(R.id.card_downloads);
        downloadsCard.setCardBackgroundColor(normalColor);
        downloadsCard.setOnClickListener(this);
        safeCard = findViewById(R.id.card_safe);
        safeCard.setCardBackgroundColor(normalColor);
        safeCard.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        imagesLabel = findViewById(R.id.tv_cd_images);
        imagesLabel.setTypeface(typeface);
        imagesLabel.setTextColor(highlightColor);
        audioLabel = findViewById(R.id.tv_cd_audio);
        audioLabel.setTypeface(typeface);
        audioLabel.setTextColor(highlightColor);
        videoLabel = findViewById(R.id.tv_cd_video);
        videoLabel.setTypeface(typeface);
        videoLabel.setTextColor(highlightColor);
        documentLabel = findViewById(R.id.tv_cd_document);
        documentLabel.setTypeface(typeface);
        documentLabel.setTextColor(highlightColor);
        archiveLabel = findViewById(R.id.tv_cd_archive);
        archiveLabel.setTypeface(typeface);
        archiveLabel.setTextColor(highlightColor);
        appLabel = findViewById(R.id.tv_cd_app);
        appLabel.setTypeface(typeface);
        appLabel.setTextColor(highlightColor);
        recentLabel = findViewById(R.id.tv_cd_recent);
        recentLabel.setTypeface(typeface);
        recentLabel.setTextColor(highlightColor);
        downloadLabel = findViewById(R.id.tv_cd_download);
        downloadLabel.setTypeface(typeface);
        downloadLabel.setTextColor(highlightColor);
        safeLabel = findViewById(R.id.tv_cd_safe);
        safeLabel.setTypeface(typeface);
        safeLabel.setTextColor(highlightColor);
        drawer = findViewById(R.id.drawerlayout);
        drawer.setTouchMode(ElasticDrawer.TOUCH_MODE_FULLSCREEN);
        try {
            // Each time the drawer starts opening, the switch and the change-password row are set
            // to match the current passcode state. Any exception from the lock library is
            // swallowed, which leaves the switch as it was.
            drawer.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
                @Override
                public void onDrawerStateChange(int oldState, int newState) {
                    // Sync the passcode switch when the drawer starts opening
                    if (newState == ElasticDrawer.STATE_OPENING) {
                        try {
                            if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                                passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));
                                changePasswordMenuLayout.setVisibility(View.VISIBLE);
                            } else {
                                passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                                passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                                passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                                changePasswordMenuLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) { }
                    }
                }

                @Override
                public void onDrawerSlide(float openRatio, int offsetPixels) {
                    Log.d("", "");
                }
            });
        } catch (Exception e) { }
        gridViewParent = findViewById(R.id.gridview_parent);
        gridViewParent.setBackgroundColor(switchThumbColor);
        naBackgroundLayout = findViewById(R.id.na_background);
        naBackgroundLayout.setBackgroundColor(normalColor);
        naMenuCloseIcon = findViewById(R.id.na_menu_close);
        naMenuCloseIcon.setColorFilter(Color.WHITE);
        naMenuCloseIcon.setOnClickListener(this);
        navigationTitleLayout = findViewById(R.id.navigation_title);
        navigationTitleLayout.setBackgroundColor(primaryColor);
        naMenuTitleText = findViewById(R.id.na_menu_title_text);
        naMenuTitleText.setTypeface(typeface);
        naMenuTitleText.setTextColor(Color.WHITE);
        naStorageText = findViewById(R.id.na_menu_storage_text);
        naStorageText.setTypeface(typeface);
        naStorageText.setTextColor(highlightColor);
        naToolsText = findViewById(R.id.na_menu_tools_text);
        naToolsText.setTypeface(typeface);
        naToolsText.setTextColor(highlightColor);
        naHomeText = findViewById(R.id.na_home_menu_text);
        naHomeText.setTypeface(typeface);
        naHomeText.setTextColor(highlightColor);
        naInternalText = findViewById(R.id.na_internal_storage_menu_text);
        naInternalText.setTypeface(typeface);
        naInternalText.setTextColor(highlightColor);
        naExternalText = findViewById(R.id.na_external_storage_menu_text);
        naExternalText.setTypeface(typeface);
        naExternalText.setTextColor(highlightColor);
        naThemeText = findViewById(R.id.na_theme_menu_text);
        naThemeText.setTypeface(typeface);
        naThemeText.setTextColor(highlightColor);
        naPasswordText = findViewById(R.id.na_password_menu_text);
        naPasswordText.setTypeface(typeface);
        naPasswordText.setTextColor(highlightColor);
        naFtpText = findViewById(R.id.na_ftp_menu_text);
        naFtpText.setTypeface(typeface);
        naFtpText.setTextColor(highlightColor);
        naRateText = findViewById(R.id.na_rateas_menu_text);
        naRateText.setTypeface(typeface);
        naRateText.setTextColor(highlightColor);
        naHomeIcon = findViewById(R.id.na_home_menu_img);
        naHomeIcon.setColorFilter(highlightColor);
        naInternalIcon = findViewById(R.id.na_internal_storage_menu_img);
        naInternalIcon.setColorFilter(highlightColor);
        naExternalIcon = findViewById(R.id.na_external_storage_menu_img);
        naExternalIcon.setColorFilter(highlightColor);
        naThemeIcon = findViewById(R.id.na_theme_menu_img);
        naThemeIcon.setImageResource(R.drawable.ic_theme);
        naThemeIcon.setColorFilter(highlightColor);
        passwordMenuIcon = findViewById(R.id.na_password_menu_img);
        passwordMenuIcon.setImageResource(R.drawable.ic_password);
        passwordMenuIcon.setColorFilter(highlightColor);
        ftpMenuIcon = findViewById(R.id.na_ftp_menu_img);
        ftpMenuIcon.setImageResource(R.drawable.ic_change_password);
        ftpMenuIcon.setColorFilter(highlightColor);
        rateMenuIcon = findViewById(R.id.na_rateas_menu_img);
        rateMenuIcon.setImageResource(R.drawable.ic_rate_as);
        rateMenuIcon.setColorFilter(highlightColor);
        homeMenuLayout = findViewById(R.id.na_menu_home);
        homeMenuLayout.setOnClickListener(this);
        internalMenuLayout = findViewById(R.id.na_menu_internal_storage);
        internalMenuLayout.setOnClickListener(this);
        externalMenuLayout = findViewById(R.id.na_menu_external_storage);
        externalMenuLayout.setOnClickListener(this);
        // With no SD card the external row is hidden. highlightMenuItem then numbers the rows
        // after internal storage from 2 instead of 3.
        if (!externalStorageAvailable) {
            externalMenuLayout.setVisibility(View.GONE);
        }
        themeMenuLayout = findViewById(R.id.na_menu_theme);
        themeMenuLayout.setOnClickListener(this);
        passwordMenuLayout = findViewById(R.id.na_menu_password);
        passwordMenuLayout.setOnClickListener(this);
        passwordSwitch = findViewById(R.id.na_password_menu_switch);
        // Registered for direction changes, but onSelectedChange is empty. Tapping the switch is
        // handled by the click listener below.
        passwordSwitch.setOnSelectedChangeListener(this);
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 when a passcode already exists and 0 otherwise. The same number is used
                // as the request code, so the result comes back as 0 or 1, values for which
                // onActivityResult has no case, so only super handles it.
                int passcodeType = com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet() ? 1 : 0;

                Intent lockIntent = new Intent(MainActivity.this, LockActivity.class);
                lockIntent.putExtra("type", passcodeType);
                startActivityForResult(lockIntent, passcodeType);
            }
        });
        changePasswordMenuLayout = findViewById(R.id.na_menu_change_password);
        changePasswordMenuLayout.setOnClickListener(this);
        rateMenuLayout = findViewById(R.id.na_menu_rate_as);
        rateMenuLayout.setOnClickListener(this);
        searchIcon = findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
    }

    @SuppressLint("PrivateResource")
    private void loadThemeAttributes() {
        // One TypedValue is reused. Each resolveAttribute call overwrites it, so each result is
        // copied out before the next lookup.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        primaryDarkColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
        highlightColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorControlNormal, typedValue, true);
        normalColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorSwitchThumbNormal, typedValue, true);
        switchThumbColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.actionModeBackground, typedValue, true);
        // actionModeBackground refers to a drawable, so resourceId is kept instead of data, which
        // is what the colour attributes use.
        actionModeBackgroundRes = typedValue.resourceId;
        getTheme().resolveAttribute(R.attr.itemTextColor, typedValue, true);
        itemTextColor = typedValue.data;
    }

    private String getInternalStorageLabel() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Total bytes are block count times block size, both as longs.
        long totalBytes = stat.getBlockCountLong() * stat.getBlockSizeLong();
        // The int cast truncates: a total of 59.6 units of SizeUnit.GB gives "59gb".
        // loadStorageInfo relies on the two-letter suffix when it trims it.
        return (int) (totalBytes / com.filesize.util.unit.SizeUnit.GB.bytes()) + "gb";
    }

    /**
     * Request storage permissions if not provided by the user
     */
    private void requestStoragePermission() {
        // Only the write permission is requested, with request code 1. onResume calls this on
        // every resume while hasStoragePermission returns false.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * Returns the space in use, converted to sizeUnit. Used means every block that is not
     * available to apps, so blocks reserved by the filesystem count as used.
     */
    public float getUsedSpace(String path, com.filesize.util.unit.SizeUnit sizeUnit) {
        StatFs statFs = new StatFs(path);
        // Both factors are widened to double before multiplying, so the product of block count and
        // block size is computed in floating point.
        double total = (double) statFs.getBlockCountLong() * (double) statFs.getBlockSizeLong();
        double available = (double) statFs.getAvailableBlocksLong() * (double) statFs.getBlockSizeLong();
        // Example: 1,000,000 blocks of 4096 bytes with 250,000 available gives 4,096,000,000 −
        // 1,024,000,000 = 3,072,000,000 bytes, then divided by sizeUnit.bytes().
        return (float) ((total - available) / sizeUnit.bytes());
    }

    /**
     * Highlights one drawer row and resets the others. Without an SD card the rows are 0 home, 1
     * internal, 2 theme, 3 password, 4 change password, 5 rate. With a card, external becomes row
     * 2 and the later rows shift up by one, which is why onClick passes different numbers
     * depending on externalStorageAvailable. An index outside the range resets every row.
     */
    public void highlightMenuItem(int index, boolean isExtSdPresent) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        // Accent color with a low alpha for the selected item background
        int color = typedValue.data & 0xffffff | 0x12000000;
        if (!isExtSdPresent) {
            for (int i = 0; i < 6; i++) {
                // Only the home and internal rows (plus external in the other branch) update
                // selectedIndex, change the title and call drawer.closeMenu(). The remaining rows only
                // change colour.
                if (index == i) {
                    switch (i) {
                        case 0:
                            naHomeText.setTextColor(accentColor);
                            naHomeIcon.setColorFilter(accentColor);
                            homeMenuLayout.setBackgroundColor(color);
                            selectedIndex = 0;
                            titleText.setText("File Manager");
                            this.drawer.closeMenu();
                            break;
                        case 1:
                            naInternalText.setTextColor(accentColor);
                            naInternalIcon.setColorFilter(accentColor);
                            internalMenuLayout.setBackgroundColor(color);
                            selectedIndex = 1;
                            titleText.setText("Internal Storage");
                            this.drawer.closeMenu();
                            break;
                        case 2:
                            naThemeText.setTextColor(accentColor);
                            naThemeIcon.setColorFilter(accentColor);
                            themeMenuLayout.setBackgroundColor(color);
                            break;
                        case 3:
                            naPasswordText.setTextColor(accentColor);
                            passwordMenuIcon.setColorFilter(accentColor);
                            passwordMenuLayout.setBackgroundColor(color);
                            break;
                        case 4:
                            naFtpText.setTextColor(accentColor);
                            ftpMenuIcon.setColorFilter(accentColor);
                            changePasswordMenuLayout.setBackgroundColor(color);
                            break;
                        case 5:
                            naRateText.setTextColor(accentColor);
                            rateMenuIcon.setColorFilter(accentColor);
                            rateMenuLayout.setBackgroundColor(color);
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            naHomeText.setTextColor(highlightColor);
                            naHomeIcon.setColorFilter(highlightColor);
                            homeMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 1:
                            naInternalText.setTextColor(highlightColor);
                            naInternalIcon.setColorFilter(highlightColor);
                            internalMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            naThemeText.setTextColor(highlightColor);
                            naThemeIcon.setColorFilter(highlightColor);
                            themeMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 3:
                            naPasswordText.setTextColor(highlightColor);
                            passwordMenuIcon.setColorFilter(highlightColor);
                            passwordMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 4:
                            naFtpText.setTextColor(highlightColor);
                            ftpMenuIcon.setColorFilter(highlightColor);
                            changePasswordMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 5:
                            naRateText.setTextColor(highlightColor);
                            rateMenuIcon.setColorFilter(highlightColor);
                            rateMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        } else {
            // <= 6 covers the seven rows that exist when the external row is shown.
            for (int i = 0; i <= 6; i++) {
                if (index == i) {
                    switch (i) {
                        case 0:
                            naHomeText.setTextColor(accentColor);
                            naHomeIcon.setColorFilter(accentColor);
                            homeMenuLayout.setBackgroundColor(color);
                            selectedIndex = 0;
                            titleText.setText("File Manager");
                            this.drawer.closeMenu();
                            break;
                        case 1:
                            naInternalText.setTextColor(accentColor);
                            naInternalIcon.setColorFilter(accentColor);
                            internalMenuLayout.setBackgroundColor(color);
                            selectedIndex = 1;
                            titleText.setText("Internal Storage");
                            this.drawer.closeMenu();
                            break;
                        case 2:
                            naExternalText.setTextColor(accentColor);
                            naExternalIcon.setColorFilter(accentColor);
                            externalMenuLayout.setBackgroundColor(color);
                            selectedIndex = 2;
                            titleText.setText("External Storage");
                            this.drawer.closeMenu();
                            break;
                        case 3:
                            naThemeText.setTextColor(accentColor);
                            naThemeIcon.setColorFilter(accentColor);
                            themeMenuLayout.setBackgroundColor(color);
                            break;
                        case 4:
                            naPasswordText.setTextColor(accentColor);
                            passwordMenuIcon.setColorFilter(accentColor);
                            passwordMenuLayout.setBackgroundColor(color);
                            break;
                        case 5:
                            naFtpText.setTextColor(accentColor);
                            ftpMenuIcon.setColorFilter(accentColor);
                            changePasswordMenuLayout.setBackgroundColor(color);
                            break;
                        case 6:
                            naRateText.setTextColor(accentColor);
                            rateMenuIcon.setColorFilter(accentColor);
                            rateMenuLayout.setBackgroundColor(color);
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            naHomeText.setTextColor(highlightColor);
                            naHomeIcon.setColorFilter(highlightColor);
                            homeMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 1:
                            naInternalText.setTextColor(highlightColor);
                            naInternalIcon.setColorFilter(highlightColor);
                            internalMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            naExternalText.setTextColor(highlightColor);
                            naExternalIcon.setColorFilter(highlightColor);
                            externalMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 3:
                            naThemeText.setTextColor(highlightColor);
                            naThemeIcon.setColorFilter(highlightColor);
                            themeMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 4:
                            naPasswordText.setTextColor(highlightColor);
                            passwordMenuIcon.setColorFilter(highlightColor);
                            passwordMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 5:
                            naFtpText.setTextColor(highlightColor);
                            ftpMenuIcon.setColorFilter(highlightColor);
                            changePasswordMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 6:
                            naRateText.setTextColor(highlightColor);
                            rateMenuIcon.setColorFilter(highlightColor);
                            rateMenuLayout.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Required by StickySwitch.OnSelectedChangeListener. The switch direction is set only by the
     * drawer listener and the main menu click, so there is nothing to react to here.
     */
    @Override
    public void onSelectedChange(StickySwitch.Direction direction, String text) {

    }

    /**
     * Counts only blocks available to apps and converts them to sizeUnit. For example, 250,000
     * blocks × 4096 bytes = 1,024,000,000 bytes before the division.
     */
    public float getAvailableSpace(String path, com.filesize.util.unit.SizeUnit sizeUnit) {
        StatFs statFs = new StatFs(path);
        return (float) ((double) statFs.getAvailableBlocksLong() * (double) statFs.getBlockSizeLong() / sizeUnit.bytes());
    }

    /**
     * Load preferences to perform various operations
     */
    public void loadPreferences() {
        // onCreate calls this before setContentView, so the theme chosen here is in place when the
        // layout is inflated and when loadThemeAttributes resolves attributes.
        valuesPrefs = getSharedPreferences("VALUES", MODE_PRIVATE);

        // Set the theme
        ThemeHelper.setAppTheme(this, valuesPrefs.getInt("THEME", 0));
    }

    public boolean hasStoragePermission() {
        // Only the write permission is checked. onResume uses the result to choose between
        // restoring the drawer highlight and asking for permission.
        return (android.support.v4.content.ContextCompat.checkSelfPermission((getApplicationContext()),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code for the passcode screen. This class only ever starts LockActivity with
        // request codes 0, 1 and 2.
        final int PIN_ACTIVITY_CODE = 11;

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SECURITY_DIALOG_CODE:
                try {
                    // When the picker is cancelled, data can be null. The resulting exception is
                    // caught below, so the result is silently ignored.
                    Uri treeUri = data.getData();

                    // The URI is saved, and its permissions taken, only when
                    // ViewPagerActivity.isSdCardRoot accepts the picked tree.
                    if (ViewPagerActivity.isSdCardRoot(data.getData())) {
                        StorageHelper.saveSdCardUri(getApplicationContext(), treeUri);

                        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        // Taking both flags persistently keeps read and write access to the tree
                        // after the app restarts, so the saved URI remains usable.
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                        // A wrong folder relaunches the picker. Its result comes back to this same
                        // case, so the user is asked again until the root is chosen or the picker
                        // is cancelled.
                        ViewPagerActivity.launchFolderPicker(this);
                    }
                } catch (Exception e) {
                }
                break;

            case PIN_ACTIVITY_CODE:
                Toast.makeText(this, "PinCode enabled", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = firstTimePrefs.edit();
                editor.putBoolean("firstTime", true);
                editor.apply();
                // The recovery dialog is shown only while "recovery_set" is false. Choosing an
                // answer stores true, so the dialog does not appear on later passcode results.
                boolean recoveryFieldSet = recoveryPrefs.getBoolean("recovery_set", false);
                if (!recoveryFieldSet) {
                    SecurityKeyDialog securityKeyDialog = new SecurityKeyDialog(new SecurityKeyDialog.OnAnswerSelectedListener() {
                        @Override
                        public void onAnswerSelected(View v, Dialog dialog, String answer, int selectedPos) {
                            SharedPreferences.Editor edit = recoveryPrefs.edit();
                            edit.putBoolean("recovery_set", true);
                            edit.putString("password", answer);
                            // The selected position is kept alongside the answer so the same
                            // choice can be matched with its answer later.
                            edit.putInt("SecurityIndex", selectedPos);
                            edit.apply();
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
                    try {
                        // show() can throw when the activity's state no longer allows fragment
                        // transactions; the exception is swallowed and no dialog appears.
                        securityKeyDialog.show(getFragmentManager(), "");
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish() is called before the default handling, so back always closes this screen.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Cases that break fall through to the single startActivity at the end. Cases that return
        // either start their own activity or only change the drawer.
        Intent intent;

        switch (view.getId()) {
            case R.id.card_images:
                intent = new Intent(MainActivity.this, Menu_Activity.class);
                // The index extra tells Menu_Activity which category to show: 0 images, 1 audio, 2
                // video, 3 documents, 4 archives, 5 apps, 6 recent, matching the card order.
                intent.putExtra("index", 0);
                break;
            case R.id.card_audio:
                intent = new Intent(MainActivity.this, Menu_Activity.class);
                intent.putExtra("index", 1);
                break;
            case R.id.card_video:
                intent = new Intent(MainActivity.this, Menu_Activity.class);
                intent.putExtra("index", 2);
                break;
            case R.id.card_document:
                intent = new Intent(MainActivity.this, Menu_Activity.class);
                intent.putExtra("index", 3);
                break;
            case R.id.card_archive:
                intent = new Intent(MainActivity.this, Menu_Activity.class);
                intent.putExtra("index", 4);
                break;
            case R.id.card_applection:
                intent = new Intent(MainActivity.this, Menu_Activity.class);
                intent.putExtra("index", 5);
                break;
            case R.id.card_recent:
                intent = new Intent(MainActivity.this, Menu_Activity.class);
                intent.putExtra("index", 6);
                break;
            case R.id.card_safe:
                intent = new Intent(MainActivity.this, Safe_Activity.class);
                break;
            case R.id.card_downloads:
                intent = new Intent(MainActivity.this, Directory_Activity.class);
                // Builds the primary external storage path followed by "/Download", the value of
                // Environment.DIRECTORY_DOWNLOADS.
                intent.putExtra("storage", Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
                startActivity(intent);
                return;
            case R.id.iv_search:
                intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("storage", "/storage/emulated/0/");
                startActivity(intent);
                return;
            case R.id.main_menu:
                // Toggles the drawer and brings the passcode switch and change-password row in
                // line with the lock state, the same check the drawer listener runs when the
                // drawer opens.
                this.drawer.toggleMenu();
                try {
                    if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                        passwordSwitch.setDirection(StickySwitch.Direction.RIGHT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchon));
                        changePasswordMenuLayout.setVisibility(View.VISIBLE);
                    } else {
                        passwordSwitch.setDirection(StickySwitch.Direction.LEFT);
                        passwordSwitch.setSliderBackgroundColor(getResources().getColor(R.color.switchbackgroud));
                        passwordSwitch.setSwitchColor(getResources().getColor(R.color.switchoff));
                        changePasswordMenuLayout.setVisibility(View.GONE);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.l_internal_storage:
                intent = new Intent(MainActivity.this, Directory_Activity.class);
                intent.putExtra("storage", "/storage/emulated/0/");
                startActivity(intent);
                return;
            case R.id.l_external_storage:
                intent = new Intent(MainActivity.this, Directory_Activity.class);
                intent.putExtra("storage", externalStoragePath);
                startActivity(intent);
                return;
            case R.id.na_menu_close:
                this.drawer.toggleMenu();
                return;
            case R.id.na_menu_home:
                // The number given matches the row order highlightMenuItem uses for the current
                // externalStorageAvailable value.
                highlightMenuItem(0, externalStorageAvailable);
                return;
            case R.id.na_menu_internal_storage:
                highlightMenuItem(1, externalStorageAvailable);
                return;
            case R.id.na_menu_external_storage:
                highlightMenuItem(2, externalStorageAvailable);
                return;
            case R.id.na_menu_theme:
                intent = new Intent(MainActivity.this, Theme_Activity.class);
                break;
            case R.id.na_menu_password:
                if (externalStorageAvailable) {
                    // The password row is number 4 when the external row is shown and 3 when it is
                    // hidden.
                    highlightMenuItem(4, externalStorageAvailable);
                } else {
                    highlightMenuItem(3, externalStorageAvailable);
                }
                int passcodeType = com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet() ? 1 : 0;

                Intent lockIntent = new Intent(MainActivity.this, LockActivity.class);
                if (passcodeType == 1) {
                    lockIntent.putExtra("type", passcodeType);
                    lockIntent.putExtra("message", getString(R.string.disable_passcode));
                } else {
                    lockIntent.putExtra("type", passcodeType);
                }
                // The type (0 = no passcode yet, 1 = passcode set) is also the request code, as in
                // the switch's own click handler.
                startActivityForResult(lockIntent, passcodeType);
                return;
            case R.id.na_menu_change_password:
                if (externalStorageAvailable) {
                    highlightMenuItem(5, externalStorageAvailable);
                } else {
                    highlightMenuItem(4, externalStorageAvailable);
                }
                Intent passwordIntent = new Intent(MainActivity.this, LockActivity.class);
                // Type 2, used as both the extra and the request code, opens LockActivity with the
                // enter-old-passcode message.
                passwordIntent.putExtra("type", 2);
                passwordIntent.putExtra("message", getString(R.string.enter_old_passcode));

                startActivityForResult(passwordIntent, 2);
                return;
            case R.id.na_menu_rate_as:
                // The rate row is number 6 with a card and 5 without. This click only changes the
                // highlight.
                if (externalStorageAvailable) {
                    highlightMenuItem(6, externalStorageAvailable);
                } else {
                    highlightMenuItem(5, externalStorageAvailable);
                }
                return;
            default:
                // Returning here guarantees that every path reaching the final startActivity has
                // assigned intent, which Java's definite assignment rule requires.
                return;
        }
        startActivity(intent);
    }

    @SuppressLint({"CommitPrefEdits", "PrivateResource", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the saved theme is applied before the layout is
        // inflated.
        loadPreferences();
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // From here on, other code that reads MainActivity.appContext gets this activity.
        appContext = MainActivity.this;

        bannerContainer = findViewById(R.id.banner_container);
        com.a_2.c(getApplicationContext());
        adView = new AdView(this, "YOUR_PLACEMENT_ID",
                AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.loadAd();

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        com.orhanobut.hawk.Hawk.init(this).build();
        // Loaded before initViews, which applies it to every title and label.
        typeface = Typeface.createFromAsset(getAssets(), "MavenPro.ttf");

        valuesPrefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        valuesEditor = valuesPrefs.edit();

        // Found before loadStorageInfo and initViews, because both branch on
        // externalStorageAvailable.
        externalStoragePath = getExternalSdPath(this);
        externalStorageAvailable = externalStoragePath != null;
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());

        // The custom event is logged only once Fabric reports it is initialized.
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new
                    CustomEvent("Main Activity"));
        }
        // This order is required: colours first, then storage sizes and layouts, then initViews,
        // which reads the colours and the external flag.
        loadThemeAttributes();
        loadStorageInfo();
        initViews();
        try {
            // After the views exist, the change-password row is shown only when a passcode is set.
            // Any exception from the lock library leaves the row as initViews left it.
            if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                changePasswordMenuLayout.setVisibility(View.VISIBLE);
            } else {
                changePasswordMenuLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not end this method. The rest of onResume still runs on this finishing
        // instance, while the relaunched one repeats onCreate with the current preferences.
        if (needsRestart) {
            needsRestart = false;
            finish();
            startActivity(getIntent());
        }
        // The SD card may have been inserted or removed while the screen was paused, so the path
        // is looked up again.
        externalStoragePath = getExternalSdPath(this);
        externalStorageAvailable = externalStoragePath != null;
        // Storage info is reloaded only when availability disagrees with what the layout shows.
        // For example, removing the card makes the path null while the external layout is still
        // visible, so loadStorageInfo hides it.
        if (externalStorageAvailable != (externalStorageLayout.getVisibility() == View.VISIBLE)) {
            loadStorageInfo();
        }
        internalSizeText = findViewById(R.id.internal_size);
        internalSizeText.setText("Used Of " + internalTotalSize + "GB");
        internalUsedText = findViewById(R.id.internal_avalible_size);
        internalUsedText.setText(internalUsedSize);
        // Percentage of total in use, truncated. For example, used "23.5" and total "64" give 2350
        // / 64 = 36.7, so the bar shows 36.
        int internalCompletionPercentage = (int)((Float.parseFloat(internalUsedSize) * 100) / Float.parseFloat(internalTotalSize));
        internalProgress = findViewById(R.id.internal_storage_progressbar);
        internalProgress.setProgress(internalCompletionPercentage);

        if (externalStorageAvailable) {
            externalSizeText = findViewById(R.id.external_size);
            externalSizeText.setTextColor(getResources().getColor(R.color.trans_white));
            externalSizeText.setText("Used Of " + externalTotalSize + "GB");
            externalUsedText = findViewById(R.id.external_avalible_size);
            externalUsedText.setText(externalUsedSize);
            // Same calculation for the card. For example, "10.2" used of "29.7" gives 1020 / 29.7
            // = 34.3, shown as 34.
            int externalCompletionPercentage = (int)((Float.parseFloat(externalUsedSize) * 100) / Float.parseFloat(externalTotalSize));
            externalProgress = findViewById(R.id.external_storage_progressbar);
            externalProgress.setProgress(externalCompletionPercentage);
        }

        if (hasStoragePermission()) {
            // selectedIndex is static, so the selection survives the restart above. Only 0..2 are
            // restored, because only those rows ever store themselves there. Without a card, index
            // 2 is the theme row, so a stale external selection falls back to home.
            switch (selectedIndex) {
                case 0:
                    highlightMenuItem(0, externalStorageAvailable);
                    break;
                case 1:
                    highlightMenuItem(1, externalStorageAvailable);
                    break;
                case 2:
                    highlightMenuItem(externalStorageAvailable ? 2 : 0, externalStorageAvailable);
                    break;
            }
        } else {
            // Without the permission, the highlight is not restored on this resume. The request
            // runs again on every resume until it is granted.
            requestStoragePermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
