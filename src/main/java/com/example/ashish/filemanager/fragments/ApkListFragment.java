/*
 * Scans the device's media store for APK files and keeps only those the package manager can parse.
 * It shows them in a three-column drag-select grid. LoadAppsTask drives loading: it empties the
 * shared MainActivity.apkFiles list on the main thread, fills it off the main thread through
 * loadApkFiles, then attaches the adapter or shows an empty message. Tapping an item opens the
 * installed app when it has a launch intent; otherwise the APK goes to the system installer, by
 * way of the unknown-sources settings screen on Android 8.0 and later when installs are not yet
 * allowed. Selection changes swap Menu_Activity's toolbars and start or finish a contextual action
 * bar.
 */
package com.example.ashish.filemanager.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialcab.MaterialCab;
import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.Activity.Menu_Activity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.adapter.ApkAdapter;
import com.example.ashish.filemanager.model.FileItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives item clicks and selection counts from ApkAdapter and action-bar events from
 * MaterialCab, so every UI reaction for the grid is handled here.
 */
public class ApkListFragment extends Fragment implements MaterialCab.Callback, ApkAdapter.ApkSelectionListener {

    /**
     * Rebuilt on every onCreateView, so it refers to the adapter of the most recently created
     * view.
     */
    @SuppressLint("StaticFieldLeak")
    public static ApkAdapter adapter;
    Context context;
    TextView emptyView;
    private DragSelectRecyclerView recyclerView;
    private MaterialCab cab;
    private ArrayList<FileItem> items = null;
    /**
     * Position of the APK waiting for install permission. It is written when request code 1 is
     * launched and read back in onActivityResult.
     */
    private int installIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_container, container, false);

        context = getContext();

        recyclerView = (DragSelectRecyclerView) view.findViewById(R.id.list);
        // Three columns per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter is given the shared MainActivity.apkFiles list that LoadAppsTask fills, and
        // it is attached to the grid only after loading finishes.
        adapter = new ApkAdapter(getActivity(), this, MainActivity.apkFiles);
        // Restores an action bar saved in savedInstanceState so an open selection survives
        // recreation of the fragment.
        cab = MaterialCab.restoreState(savedInstanceState, (AppCompatActivity) getActivity(), this);

        emptyView = (TextView) view.findViewById(R.id.tv_empty_data);

        // Each view creation starts a fresh scan.
        new LoadAppsTask().execute();

        return view;
    }

    @Override
    public void onItemClick(int position) {
        // While any item is selected, taps toggle selection instead of opening the file.
        if (adapter.getSelectedItems().size() > 0) {
            adapter.toggleSelection(position);
        } else {
            context.getPackageManager().getInstalledPackages(0);

            PackageManager pm = getContext().getPackageManager();

            // Reads the package name from the APK file itself, not from the list of installed
            // packages.
            PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(MainActivity.apkFiles.get(position).getPath(), 0);
            String packageName = packageArchiveInfo.packageName;

            // A launch intent exists only when that package is installed and has a launcher entry.
            // In that case the app is opened instead of installed again.
            if (pm.getLaunchIntentForPackage(packageName) != null) {
                startActivity(pm.getLaunchIntentForPackage(packageName));
            } else {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without permission to install unknown apps, the user is sent to this app's
                    // entry on the settings screen. The position rides along as the index extra,
                    // the startActivityForResult override captures it, and onActivityResult
                    // resumes the install on return.
                    if (!(getActivity().getPackageManager().canRequestPackageInstalls())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                        intent.putExtra("index", position);
                        startActivityForResult(intent, 1);
                        return;
                    } else {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android 7.0 a file URI cannot be handed to another app. So a
                            // content URI from the FileProvider, under the authority formed from
                            // the package name plus .provider, is used, and the installer is
                            // granted temporary read access.
                            uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(MainActivity.apkFiles.get(position).getPath()));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            // Older versions accept a plain file URI.
                            uri = Uri.fromFile(new File(MainActivity.apkFiles.get(position).getPath()));
                        }
                        Toast.makeText(getContext(), "" + new File(MainActivity.apkFiles.get(position).getPath()).getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        // This MIME type makes the system route the intent to the package
                        // installer.
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(MainActivity.apkFiles.get(position).getPath()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(new File(MainActivity.apkFiles.get(position).getPath()));
                    }
                    Toast.makeText(getContext(), "" + new File(MainActivity.apkFiles.get(position).getPath()).getAbsolutePath(), Toast.LENGTH_SHORT).show();
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);

                }
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Request code 1 carries the index of the APK to open in the installer
        if (requestCode == 1) {
            // A missing extra yields 0, the first APK in the list.
            installIndex = intent.getIntExtra("index", 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings screen, the APK opens in the installer once installs are allowed.
        if (requestCode == 1 && getActivity().getPackageManager().canRequestPackageInstalls()) {
            // Reads the position saved when the settings screen was launched. The result code is
            // not checked, only the current permission.
            int index = installIndex;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri;
            // Same URI choice as in onItemClick: a content URI with a read grant from 7.0, a file
            // URI before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(MainActivity.apkFiles.get(index).getPath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(MainActivity.apkFiles.get(index).getPath()));
            }
            Toast.makeText(getContext(), "" + new File(MainActivity.apkFiles.get(index).getPath()).getAbsolutePath(), Toast.LENGTH_SHORT).show();
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        // Consumes every action-bar item click without acting on it.
        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab cab) {
        // Closing the action bar clears all selections so the grid and the count agree.
        adapter.clearSelection();
        return false;
    }

    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        // A long press starts drag selection anchored at the pressed item; further items are
        // picked as the finger moves.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            // The action bar is created once per selection session and reused while the count
            // stays above zero.
            if (cab == null) {
                cab = new MaterialCab((AppCompatActivity) getActivity(), R.id.cab_stub).start(this);
            }
            // Menu_Activity's toolbars are static views; this swaps the normal toolbar for the
            // selection toolbar and menu.
            Menu_Activity.toolbar.setVisibility(View.GONE);
            Menu_Activity.selectionToolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionMenu.setVisibility(View.VISIBLE);
        } else if (cab != null && cab.isActive()) {
            cab.reset().finish();
            cab = null;
        }

        if (count == 0) {

            Menu_Activity.toolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionToolbar.setVisibility(View.GONE);
            Menu_Activity.selectionMenu.setVisibility(View.GONE);
        }

        // For a count of 3 the label reads Selected  3, with two spaces.
        Menu_Activity.selectedCountText.setText("Selected  " + count);
    }

    /**
     * Runs on LoadAppsTask's background thread and appends to MainActivity.apkFiles, which
     * onPreExecute emptied. It queries every row of the external files table sorted by title
     * ascending, filters by the .apk extension and by the storage chosen in
     * MainActivity.selectedIndex, then removes entries the package manager cannot parse.
     */
    private void loadApkFiles() {

        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null,
                null,
                null,
                MediaStore.Audio.AudioColumns.TITLE + " ASC");


        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row has its own try, so one bad row is skipped without ending the
                        // scan. A null path, a file with no parent, or a parent with an empty name
                        // throws here and lands in the inner catch.
                        try {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                            File f = new File(path);
                            // Skip files inside hidden folders
                            if ((f.getParentFile().getName().charAt(0) != '.')) {
                                if (path.endsWith(".apk")) {
                                    // Index 0 keeps APKs from anywhere, 1 only paths under the
                                    // fixed /storage/emulated/0/ prefix, and 2 only paths under
                                    // MainActivity.externalStoragePath. Any other value adds
                                    // nothing.
                                    if (MainActivity.selectedIndex == 0) {
                                        MainActivity.apkFiles.add(new FileItem(
                                                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)), false

                                        ));
                                    } else if (MainActivity.selectedIndex == 1) {
                                        if (path.startsWith("/storage/emulated/0/")) {
                                            MainActivity.apkFiles.add(new FileItem(
                                                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)), false

                                            ));
                                        }
                                    } else if (MainActivity.selectedIndex == 2) {
                                        if (path.startsWith(MainActivity.externalStoragePath)) {
                                            MainActivity.apkFiles.add(new FileItem(
                                                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)), false

                                            ));
                                        }
                                    }


                                }
                            }
                        } catch (Exception ignore) {
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception ignore) {
            }

            // Sits after the catch, so the cursor is closed even when iteration throws.
            cursor.close();
        }

        // Drop files that cannot be parsed as APK archives
        PackageManager pm = context.getPackageManager();
        // Removing an item shifts later items down, so i is stepped back to examine the item that
        // moved into slot i. For [a, b, c] with b unreadable: at i = 1 b is removed, i becomes 0,
        // then the loop raises it to 1 and checks c.
        for (int i = 0; i < MainActivity.apkFiles.size(); i++) {
            try {
                PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(MainActivity.apkFiles.get(i).getPath(), PackageManager.GET_META_DATA);
                if (packageArchiveInfo == null) {
                    MainActivity.apkFiles.remove(i);
                    i--;
                }


            } catch (Exception e) {
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadAppsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptying the list first keeps a repeat scan from duplicating entries.
            MainActivity.apkFiles.clear();
        }

        @Override
        protected String doInBackground(String... urls) {
            loadApkFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // If the list has items, reveal the grid when an earlier empty result hid it, then
            // attach the adapter. If it is empty, hide the grid and show the message.
            if (MainActivity.apkFiles.size() != 0) {
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setText("Empty Apps");
                emptyView.setVisibility(View.VISIBLE);
            }


        }
    }
}
