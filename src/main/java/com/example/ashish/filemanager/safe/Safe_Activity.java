/*
 * Hidden "safe" screen that, on create, decides whether to show the PIN lock, offers a menu to
 * create, change or disable the PIN, makes the hidden folders and shows four tabs of hidden files.
 * A first PIN is made in CustomPinActivity under request code 11. onActivityResult then marks the
 * PIN as set and asks once for a security answer, which CustomPinActivity later checks when the
 * PIN is forgotten. Both screens share state through keys in the default SharedPreferences
 * ("pinEnable", "firstTime", "recovery_set", "password", "OnBackPress") and through the static
 * closeOnResume flag. Request code 2 carries a picked SD card folder tree back to
 * onActivityResult, which keeps it only if it is the card's root.
 */
package com.example.ashish.filemanager.safe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NativeAdsLoader;
import com.StandardAdsLoader;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.dialog.SecurityKeyDialog;
import com.example.ashish.filemanager.storage.StorageHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Safe_Activity extends android.support.v7.app.AppCompatActivity {
    /**
     * Static so other classes can reach the pager; each onCreate replaces it with the new
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewPager viewPager;
    public static SafePagerAdapter pagerAdapter;
    @SuppressLint("StaticFieldLeak")
    public static SmartTabLayout tabLayout;
    /**
     * Set by CustomPinActivity when the user backs out of the lock screen; onResume reads it,
     * resets it and closes this screen.
     */
    public static Boolean closeOnResume = false;
    /**
     * Both preference fields are assigned the same default preferences in onCreate, so a key
     * written through one is read through the other.
     */
    SharedPreferences securityPreferences;
    SharedPreferences pinPreferences;
    RelativeLayout toolbarLayout;
    TextView titleView;
    ImageView optionMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);

        NativeAdsLoader.load(getApplicationContext());


        // Switches between the two ad kinds: once native ads are ready, an enabled flag loads
        // standard ads and turns the flag off, a disabled flag loads native ads and turns it on,
        // so the kind changes from one visit to the next.
        if (MainActivity.isNativeAdsEnabled(getApplicationContext())) {
            if (NativeAdsLoader.isReady(getApplicationContext())) {
                StandardAdsLoader.load(getApplicationContext());
                MainActivity.setNativeAdsEnabled(getApplicationContext(), false);
            }
        } else {
            if (NativeAdsLoader.isReady(getApplicationContext())) {
                NativeAdsLoader.load(getApplicationContext());
                MainActivity.setNativeAdsEnabled(getApplicationContext(), true);
            }
        }

        // Kept final so the menu listener can check and switch off the app lock.
        final com.github.omadahealth.lollipin.lib.managers.LockManager lockManager = new com.github.omadahealth.lollipin.lib.managers.LockManager<>();
        securityPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        pinPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        // Defaults to true, so on a fresh install the PIN flow runs; only disabling or a
        // forgotten-PIN reset sets it false.
        boolean passwordEnable = pinPreferences.getBoolean("pinEnable", true);
        if (passwordEnable) {
            try {
                // firstTime is false until a PIN is created (request 11 sets it true), so this
                // branch asks for a new PIN; type 0 is also what the "create password" menu entry
                // sends.
                if (!pinPreferences.getBoolean("firstTime", false)) {
                    Intent intent = new Intent(Safe_Activity.this, CustomPinActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 11);
                } else if (securityPreferences.getBoolean("recovery_set", false)) {
                    Intent intent = new Intent(Safe_Activity.this, CustomPinActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Safe_Activity.this, CustomPinActivity.class).putExtra("type", 4)); // a PIN is set: ask it here too
                    SecurityKeyDialog securityDialog = new SecurityKeyDialog(new SecurityKeyDialog.OnAnswerSelectedListener() {
                        @Override
                        public void onAnswerSelected(View view, Dialog dialog, String answer, int selectedQuestion) {
                            SharedPreferences.Editor editor = securityPreferences.edit();
                            editor.putBoolean("recovery_set", true);
                            // The answer is stored under "password"; CustomPinActivity compares
                            // the forgotten-PIN entry against this value.
                            editor.putString("password", answer);
                            // Unlike the dialog in onActivityResult, this one does not set
                            // OnBackPress, so back presses stay ignored on both screens.
                            editor.putInt("SecurityIndex", selectedQuestion);
                            editor.apply();
                            try {
                                dialog.dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    try {
                        securityDialog.show(getFragmentManager(), "");
                    } catch (Exception ignored) {
                    }

                }
            } catch (Exception e) {
                // Any failure while starting the PIN flow is only printed, and the rest of the
                // screen is still built.
                e.printStackTrace();
            }
        }


        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarlayout);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("Safe");
        optionMenuView = (ImageView) findViewById(R.id.iv_option_menu);

        optionMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(Safe_Activity.this, view);
                popupMenu.inflate(R.menu.password_popup_menu);
                // Items are switched on and off by position, so this relies on the order in
                // password_popup_menu: with the lock on, the first item is greyed out; with it
                // off, the second and third are.
                if (lockManager.isAppLockEnabled()) {
                    popupMenu.getMenu().getItem(0).setEnabled(false);
                } else {
                    popupMenu.getMenu().getItem(1).setEnabled(false);
                    popupMenu.getMenu().getItem(2).setEnabled(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.create_password:
                                Intent intent = new Intent(Safe_Activity.this, CustomPinActivity.class);
                                intent.putExtra("type", 0);
                                // Uses request code 11 like the first-time flow, so a successful
                                // creation goes through the same enabling steps in
                                // onActivityResult.
                                startActivityForResult(intent, 11);
                                Toast.makeText(getApplicationContext(), "Create Password", Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.change_password:
                                Intent changeIntent = new Intent(Safe_Activity.this, CustomPinActivity.class);
                                changeIntent.putExtra("type", 2);
                                startActivity(changeIntent);
                                break;
                            case R.id.disable_password:
                                // Does the same wipe as a forgotten-PIN reset in CustomPinActivity
                                // but leaves firstTime and the recovery answer as they are.
                                SharedPreferences.Editor editor = pinPreferences.edit();
                                editor.remove("PASSCODE").remove("LAST_ACTIVE_MILLIS").remove("ALGORITHM").remove("TIMEOUT_MILLIS_PREFERENCE_KEY").remove("LOGO_ID_PREFERENCE_KEY").remove("SHOW_FORGOT_PREFERENCE_KEY").remove("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY").remove("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY").apply();
                                editor.putBoolean("pinEnable", false);
                                editor.apply();
                                lockManager.disableAppLock();
                                Toast.makeText(getApplicationContext(), "Disable Password", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        // Initialize PagerViewer
        viewPager = (ViewPager) findViewById(R.id.viewpager);


        //create directory
        StorageHelper.createDirectory(getApplicationContext(), new File(Environment.getExternalStorageDirectory() + "/" + ".com.androd.freefilemanager"));
        // Subfolders are made after their parent; the dot prefix marks each folder as hidden on
        // Unix-like file listings.
        StorageHelper.createDirectory(getApplicationContext(), new File(Environment.getExternalStorageDirectory() + "/" + ".com.androd.freefilemanager" + "/.Photos/"));
        StorageHelper.createDirectory(getApplicationContext(), new File(Environment.getExternalStorageDirectory() + "/" + ".com.androd.freefilemanager" + "/.Audios/"));
        StorageHelper.createDirectory(getApplicationContext(), new File(Environment.getExternalStorageDirectory() + "/" + ".com.androd.freefilemanager" + "/.Videos/"));
        StorageHelper.createDirectory(getApplicationContext(), new File(Environment.getExternalStorageDirectory() + "/" + ".com.androd.freefilemanager" + "/.Documents/"));

        StorageHelper.requestSdCardAccess(this);


        // add the tab fragments
        pagerAdapter = new SafePagerAdapter(getSupportFragmentManager());
        // The order added sets the tab positions 0 to 3 that onPageSelected maps to colours.
        pagerAdapter.addFragment(new SafeImagesFragment(), "Images");
        pagerAdapter.addFragment(new HiddenAudioFragment(), "Audios");
        pagerAdapter.addFragment(new HiddenVideosFragment(), "Videos");
        pagerAdapter.addFragment(new HiddenDocumentsFragment(), "Documents");


        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        tabLayout.setViewPager(viewPager);


        // The starting page does not trigger onPageSelected, so the first tab's colour is applied
        // by hand here.
        final int colorImage = getResources().getColor(R.color.fragment_images);
        tabLayout.setBackgroundColor(colorImage);
        toolbarLayout.setBackgroundColor(colorImage);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageSelected(int position) {
                // A position outside 0 to 3 leaves the current colours unchanged.
                switch (position) {
                    case 0:
                        int colorImages = getResources().getColor(R.color.fragment_images);
                        tabLayout.setBackgroundColor(colorImages);
                        toolbarLayout.setBackgroundColor(colorImages);
                        break;
                    case 1:
                        int colorAudio = getResources().getColor(R.color.fragment_audio);
                        tabLayout.setBackgroundColor(colorAudio);
                        toolbarLayout.setBackgroundColor(colorAudio);
                        break;
                    case 2:
                        int colorVideo = getResources().getColor(R.color.fragment_video);
                        tabLayout.setBackgroundColor(colorVideo);
                        toolbarLayout.setBackgroundColor(colorVideo);
                        break;
                    case 3:
                        int colorDocuments = getResources().getColor(R.color.fragment_document);
                        tabLayout.setBackgroundColor(colorDocuments);
                        toolbarLayout.setBackgroundColor(colorDocuments);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Opens the system folder-tree picker; the chosen tree returns to onActivityResult under
     * request code 2.
     */
    public void requestFolderAccess(Activity activity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }


        activity.startActivityForResult(intent, 2);

    }

    /**
     * True only for a whole removable volume: for example a tree id "ABCD-1234:" from the external
     * storage provider passes, while "primary:" (internal storage) and "ABCD-1234:DCIM" (a
     * subfolder) fail.
     */
    private boolean isSdCardRoot(Uri uri) {
        return isExternalStorage(uri) && isTreeRoot(uri) && !isPrimaryStorage(uri);
    }

    private boolean isTreeRoot(Uri uri) {
        String docId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            docId = DocumentsContract.getTreeDocumentId(uri);
        }

        // A tree id ending in a colon has no path after the volume name, so it names the volume's
        // root.
        return docId.endsWith(":");
    }

    public boolean isPrimaryStorage(Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                isExternalStorage(uri) &&
                DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    public boolean isExternalStorage(Uri uri) {
        // Only trees served by the system external storage provider count as storage volumes.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    // 2: SD card folder picker, 11: pin code creation
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK && requestCode == 2) {
                    Uri treeUri = null;
                    if (data != null) {
                        treeUri = data.getData();
                        // A wrong pick shows a message and reopens the picker, so the user is
                        // asked again until they pick the card root or cancel.
                        if (isSdCardRoot(data.getData())) {
                            StorageHelper.saveSdCardUri(getApplicationContext(), treeUri);
                            // Makes the read and write grant last across restarts, so the saved
                            // URI stays usable later.
                            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.got_permission_wr_sdcard), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                            requestFolderAccess(this);
                        }
                    }
                }
                break;
            case 11:
                if (resultCode != Activity.RESULT_OK) break; // backed out: no PIN was made
                Toast.makeText(this, "PinCode enabled", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = pinPreferences.edit();
                // Marks that a PIN exists, so the next onCreate takes the lock-screen branch
                // rather than creation.
                editor.putBoolean("firstTime", true);
                editor.putBoolean("pinEnable", true);
                editor.apply();
                // The security question is asked only when no recovery answer has been saved yet.
                if (!securityPreferences.getBoolean("recovery_set", false)) {
                    SecurityKeyDialog securityDialog = new SecurityKeyDialog(new SecurityKeyDialog.OnAnswerSelectedListener() {
                        @Override
                        public void onAnswerSelected(View view, Dialog dialog, String answer, int selectedQuestion) {
                            SharedPreferences.Editor editor = securityPreferences.edit();
                            editor.putBoolean("recovery_set", true);
                            editor.putString("password", answer);
                            editor.putInt("SecurityIndex", selectedQuestion);
                            // Only after this answer is saved does back work on this screen and on
                            // the lock screen.
                            editor.putBoolean("OnBackPress", true);
                            editor.apply();
                            try {
                                dialog.dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    try {
                        securityDialog.show(getFragmentManager(), "");
                    } catch (Exception ignored) {
                    }
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            System.gc();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the flag before finishing, so the next opening of the safe is not closed as well.
        if (closeOnResume) {
            closeOnResume = false;
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back does nothing until a recovery answer has been saved through the dialog in
        // onActivityResult.
        if (pinPreferences.getBoolean("OnBackPress", false)) {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one matches index i of the
     * other; all four fragments are added before the adapter is attached to the pager.
     */
    class SafePagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        SafePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() minus 1, matching the order of addFragment calls.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
