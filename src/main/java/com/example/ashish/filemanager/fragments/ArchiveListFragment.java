/*
 * Lists ZIP and RAR files from the device's media store in a three-column drag-select grid and
 * opens a tapped archive in an extraction dialog. LoadArchivesTask empties the shared
 * MainActivity.archiveFiles list, fills it in the background through loadArchiveFiles, then shows
 * the grid or an empty message. A tap first records the file in the recent-files database. It then
 * shows ZipDialog, in its password or unzip form depending on whether zip4j reports the archive as
 * encrypted, or RarDialog for .rar files. Selection changes start or finish a contextual action
 * bar and swap Menu_Activity's toolbars.
 */
package com.example.ashish.filemanager.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lingala.zip4j.core.ZipFile;
import com.afollestad.materialcab.MaterialCab;
import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.Activity.Menu_Activity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.adapter.ArchiveAdapter;
import com.example.ashish.filemanager.db.RecentDbHelper;
import com.example.ashish.filemanager.dialog.RarDialog;
import com.example.ashish.filemanager.dialog.ZipDialog;
import com.example.ashish.filemanager.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchiveListFragment extends Fragment implements MaterialCab.Callback, ArchiveAdapter.ArchiveSelectionListener {

    /**
     * Replaced on every onCreateView; it wraps the shared archive list that the task fills.
     */
    public static ArchiveAdapter adapter;
    TextView emptyView;
    Uri externalUri = MediaStore.Files.getContentUri("external");
    List<String> paths = new ArrayList<>();
    private DragSelectRecyclerView recyclerView;
    private MaterialCab cab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_container, container, false);

        // Built before loading starts and attached in onPostExecute once the list is filled.
        adapter = new ArchiveAdapter(this, MainActivity.archiveFiles);
        recyclerView = (DragSelectRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Restores an action bar saved in savedInstanceState so an open selection survives
        // recreation.
        cab = MaterialCab.restoreState(savedInstanceState, (AppCompatActivity) getActivity(), this);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_data);
        // Each view creation rescans the media store.
        new LoadArchivesTask().execute();

        return view;
    }

    @Override
    public void onItemClick(int position) {
        // During a selection, taps toggle items instead of opening them.
        if (adapter.getSelectedItems().size() > 0) {
            adapter.toggleSelection(position);
        } else {

            // The tap is stored as a recent file before the archive is inspected, so it is
            // recorded even if opening fails later. The helper is opened and closed around this
            // single insert.
            RecentDbHelper db = new RecentDbHelper(getContext());
            db.open();
            db.insertRecent(String.valueOf(MainActivity.archiveFiles.get(position).getId()),
                    String.valueOf(MainActivity.archiveFiles.get(position).getTitle()),
                    MainActivity.archiveFiles.get(position).getPath(),
                    MainActivity.archiveFiles.get(position).getFileType());
            db.close();

            try {
                if (MainActivity.archiveFiles.get(position).getPath() != null) {
                    File file = new File(MainActivity.archiveFiles.get(position).getPath());
                    if (MainActivity.archiveFiles.get(position).getPath().endsWith(".zip")) {
                        // The listener does nothing on confirm and only dismisses the dialog on
                        // cancel.
                        ZipDialog dialog = new ZipDialog(new ZipDialog.ZipDialogListener() {
                            @Override
                            public void onConfirm(View view, Dialog dialog) {
                            }

                            @Override
                            public void onCancel(View view, Dialog dialog) {
                                dialog.dismiss();
                            }
                        });

                        Bundle args = new Bundle();
                        // Both keys come from the same file; _zipFile gets the absolute form of
                        // the path.
                        args.putString("_targetLocation", file.getPath());
                        args.putString("_zipFile", file.getAbsolutePath());
                        // Encrypted archives open the password dialog first
                        ZipFile zipFile = new ZipFile(file.getPath());
                        // isEncrypted reads the archive headers. If the file is unreadable or
                        // corrupt, it throws, the outer catch prints the trace, and no dialog
                        // appears.
                        if (zipFile.isEncrypted()) {
                            args.putString("dialog_name", "password_dialog");
                        } else {
                            args.putString("dialog_name", "unzip_dialog");
                        }
                        dialog.setArguments(args);
                        dialog.show(getFragmentManager(), "");
                    }

                    // This is a separate if, not an else-if. A path can end in only one of the two
                    // extensions, so at most one dialog opens, and a path ending in neither opens
                    // nothing.
                    if (MainActivity.archiveFiles.get(position).getPath().endsWith(".rar")) {
                        RarDialog dialog = new RarDialog(new RarDialog.RarDialogListener() {
                            @Override
                            public void onConfirm(View view, Dialog dialog) {
                            }

                            @Override
                            public void onCancel(View view, Dialog dialog) {
                                // Errors from dismissing are swallowed so cancelling never
                                // propagates an exception.
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        });


                        Bundle args = new Bundle();
                        args.putString("_targetLocation", file.getPath());
                        // Unlike the ZIP case, no dialog_name is set.
                        args.putString("_zipFile", file.getAbsolutePath());
                        dialog.setArguments(args);
                        dialog.show(getFragmentManager(), "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        // A long press starts drag selection anchored at the pressed item.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            if (cab == null) {
                cab = new MaterialCab((AppCompatActivity) getActivity(), R.id.cab_stub)
                        .setMenu(R.menu.cab).setCloseDrawableRes(R.drawable.ic_close)
                        .start(this);

                cab.getToolbar().setTitleTextColor(Color.BLACK);
            }
            // The title is refreshed on every change. The menu, close icon and black title colour
            // are set only when the bar is first created.
            cab.setTitleRes(R.string.cab_title_x, count);

            Menu_Activity.toolbar.setVisibility(View.GONE);
            Menu_Activity.selectionToolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionMenu.setVisibility(View.VISIBLE);
        } else if (cab != null && cab.isActive()) {
            // Finishing and dropping the bar at zero means the next selection builds a new one.
            cab.reset().finish();
            cab = null;
        }

        if (count == 0) {

            Menu_Activity.toolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionToolbar.setVisibility(View.GONE);
            Menu_Activity.selectionMenu.setVisibility(View.GONE);
        }

        // For 2 selected the label reads Selected  2.
        Menu_Activity.selectedCountText.setText("Selected  " + count);
    }

    /**
     * Runs on LoadArchivesTask's background thread and appends matching rows to
     * MainActivity.archiveFiles. It walks every row of the external files table sorted by title
     * ascending and keeps .zip and .rar paths outside folders whose name starts with a dot. It
     * then narrows them by MainActivity.selectedIndex: 0 keeps any location, 1 the fixed
     * /storage/emulated/0/ prefix, 2 MainActivity.externalStoragePath.
     */
    private void loadArchiveFiles() {

        // getActivity() is called from the background thread, so the fragment must still be
        // attached when the scan runs.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null,
                null,
                null,
                MediaStore.Audio.AudioColumns.TITLE + " ASC");


        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Per-row try: a row whose path is null, has no parent, or whose parent
                        // has an empty name throws and is skipped without stopping the scan.
                        try {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                            File f = new File(path);
                            // Skip files inside hidden folders
                            if ((f.getParentFile().getName().charAt(0) != '.')) {
                                if (path.endsWith(".zip") || path.endsWith(".rar")) {
                                    if (MainActivity.selectedIndex == 0) {
                                        // The path already ends in .zip or .rar, so the last dot
                                        // belongs to that extension: /storage/x.v2/a.zip gives
                                        // .zip. The result is passed as the fifth FileItem
                                        // argument, where the APK list passes the display name.
                                        String ext = path.substring(path.lastIndexOf("."));
                                        MainActivity.archiveFiles.add(new FileItem(
                                                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                                ext, false

                                        ));
                                    } else if (MainActivity.selectedIndex == 1) {
                                        if (path.startsWith("/storage/emulated/0/")) {
                                            String ext = path.substring(path.lastIndexOf("."));
                                            MainActivity.archiveFiles.add(new FileItem(
                                                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                                    ext, false
                                            ));
                                        }
                                    } else if (MainActivity.selectedIndex == 2) {
                                        if (path.startsWith(MainActivity.externalStoragePath)) {
                                            String ext = path.substring(path.lastIndexOf("."));
                                            MainActivity.archiveFiles.add(new FileItem(
                                                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                                    ext, false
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

            // Sits after the catch, so the cursor is released even when iteration throws.
            cursor.close();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadArchivesTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before the scan keeps repeat runs from duplicating
            // entries.
            MainActivity.archiveFiles.clear();
        }

        @Override
        protected String doInBackground(String... urls) {
            loadArchiveFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // If the list has items, reveal the grid when an earlier empty result hid it, then
            // attach the adapter. If it is empty, hide the grid and show the message.
            if (MainActivity.archiveFiles.size() != 0) {
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setText("Empty Archives");
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

}
