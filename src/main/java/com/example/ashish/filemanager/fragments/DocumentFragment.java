/*
 * Finds document files through the MediaStore Files table and shows them in a three-column
 * drag-select grid, filtered by MainActivity.selectedIndex. LoadDocumentTask clears the shared
 * MainActivity.documentFiles list on the main thread. loadDocuments then appends matching rows to
 * that list from the worker thread, and showResult attaches the adapter or shows the empty
 * message. A tap, when nothing is selected, looks up the row's MIME type, records the file in
 * RecentDbHelper and hands it to another app with ACTION_VIEW. Selection changes drive a
 * MaterialCab and swap Menu_Activity's static toolbars.
 */
package com.example.ashish.filemanager.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.example.ashish.filemanager.adapter.DocumentAdapter;
import com.example.ashish.filemanager.db.RecentDbHelper;
import com.example.ashish.filemanager.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentFragment extends Fragment implements
        MaterialCab.Callback, DocumentAdapter.DocumentSelectionListener {
    /**
     * Rebuilt on each onCreateView over MainActivity.documentFiles. It is attached to the grid
     * only in showResult, and only when that list is non-empty.
     */
    public static DocumentAdapter adapter;
    TextView emptyView;
    /**
     * Base of the per-row URI that onItemClick builds by appending "/" and the row id.
     */
    Uri contentUri = android.provider.MediaStore.Files.getContentUri("external");
    List<String> names = new ArrayList<>();
    private DragSelectRecyclerView recyclerView;
    private MaterialCab selectionCab;


    /**
     * Appends directly to MainActivity.documentFiles rather than to a private list, so rows enter
     * the shared list while the load is still running.
     */
    private void loadDocuments() {
        // The Audio TITLE constant names the title column, which the Files table also has, so rows
        // come back sorted by title from A to Z.
        String sortOrder = android.provider.MediaStore.Audio.Media.TITLE + " ASC";

        Cursor cursor = getActivity().getContentResolver().
                query(MediaStore.Files.getContentUri("external"), null, null, null, sortOrder);
        if (cursor != null) {

            try {
                // On an empty cursor the first read throws inside the inner try and moveToNext
                // ends the loop, so nothing is added.
                cursor.moveToFirst();
                do {

                    try {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        // A file whose parent folder name starts with '.' is skipped. A null path,
                        // or a parent with an empty name such as the root, throws here, and the
                        // row is skipped.
                        String dir = new File(path).getParentFile().getName();
                        // Skip files in hidden folders and keep only document extensions
                        if (dir.charAt(0) != '.' && (path.endsWith(".txt") || path.endsWith(".pdf") ||
                                path.endsWith(".doc") || path.endsWith(".docx")
                                || path.endsWith(".xls") || path.endsWith(".xlsx") || path.endsWith(".ppt")
                                || path.endsWith(".pptx") || path.endsWith(".html")
                                || path.endsWith(".xml") || path.endsWith(".css") || path.endsWith(".psd")
                                || path.endsWith(".svg"))) {

                            if (MainActivity.selectedIndex == 0) {

                                // The path already ends with a listed extension, so a dot exists.
                                // For example, "/Docs/report.pdf" gives ".pdf", which is stored in
                                // the slot where AudioFragment stores the size.
                                String fileType = path.substring(path.lastIndexOf("."));
                                // The arguments are row id, TITLE, full path, date_added and the
                                // extension. getColumnIndexOrThrow makes a missing column throw,
                                // which drops the row.
                                MainActivity.documentFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns._ID)),
                                        cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.TITLE)),
                                        cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.DATA)),
                                        cursor.getString(cursor.getColumnIndexOrThrow("date_added")),
                                        fileType, false
                                ));

                            }
                            if (MainActivity.selectedIndex == 1) {

                                // Internal storage is matched by a fixed path prefix, so a file on
                                // a removable card is left out.
                                if (path.startsWith("/storage/emulated/0/")) {
                                    String fileType = path.substring(path.lastIndexOf("."));
                                    MainActivity.documentFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns._ID)),
                                            cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.TITLE)),
                                            cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.DATA)),
                                            cursor.getString(cursor.getColumnIndexOrThrow("date_added")),
                                            fileType, false
                                    ));
                                }

                            }
                            if (MainActivity.selectedIndex == 2) {

                                // External storage is a plain string prefix match against
                                // MainActivity.externalStoragePath.
                                if (path.startsWith(MainActivity.externalStoragePath)) {
                                    String fileType = path.substring(path.lastIndexOf("."));
                                    MainActivity.documentFiles.add(new FileItem(cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns._ID)),
                                            cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.TITLE)),
                                            cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.DATA)),
                                            cursor.getString(cursor.getColumnIndexOrThrow("date_added")),
                                            fileType, false
                                    ));
                                }

                            }
                        }
                    } catch (Exception e) {

                    }
                }
                while (cursor.moveToNext());
            } catch (Exception e) {

            }
            // Closed after the loop, including when the outer catch ran.
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_container, container, false);
        adapter = new DocumentAdapter(this, MainActivity.documentFiles);
        recyclerView = (DragSelectRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Rebuilds a selection bar saved in savedInstanceState, if there is one, with this
        // fragment as its callback.
        selectionCab = MaterialCab.restoreState(savedInstanceState, (AppCompatActivity) getActivity(), this);

        emptyView = (TextView) view.findViewById(R.id.tv_empty_data);

        // The task's onPreExecute clears the shared list before this method returns.
        new LoadDocumentTask().execute();


        return view;
    }

    @Override
    public void onItemClick(int position) {
        // While a selection exists, a tap only toggles that item.
        if (adapter.getSelectedItems().size() > 0) {
            adapter.toggleSelection(position);
        } else {
            // For example, row id 42 gives the Files URI followed by "/42", so the query below
            // reads just that row.
            String url = contentUri + "/" + MainActivity.documentFiles.get(position).getId();
            Cursor cursor = getActivity().getContentResolver().query(Uri.parse(url), null,
                    "mime_type!=0", null,
                    MediaStore.Files.FileColumns.TITLE + " ASC");

            cursor.moveToFirst();
            String mimeType = null;
            String path = null;
            // After the loop, mimeType and path hold the last row's values. A row whose MIME read
            // throws skips its DATA read.
            do {
                try {
                    mimeType =
                            cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Files.FileColumns.MIME_TYPE));
                } catch (Exception e) {
                    continue;
                }
                try {
                    path =
                            cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Files.FileColumns.DATA));
                } catch (Exception e) {
                }
            }
            while (cursor.moveToNext());
            cursor.close();

            // The tap is recorded with the extension saved at load time. This happens before it is
            // known whether any app can open the file, and even when path or mimeType stayed null.
            RecentDbHelper recentDbHelper = new RecentDbHelper(getContext());
            recentDbHelper.open();
            recentDbHelper.insertRecent(String.valueOf(MainActivity.documentFiles.get(position).getId()), String.valueOf(MainActivity.documentFiles.get(position).getName()),
                    MainActivity.documentFiles.get(position).getPath(), MainActivity.documentFiles.get(position).getFileType());

            // Nothing is opened unless the row gave both a path and a MIME type.
            if (path != null && mimeType != null) {
                try {
                    // From Android N on, the file is shared through FileProvider with the
                    // authority "<package>.provider" and read permission granted. The File comes
                    // from the list item's path, not the queried one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Uri fileUri = FileProvider.getUriForFile(getActivity(),getActivity().getApplicationContext().getPackageName() + ".provider",
                                new File(MainActivity.documentFiles.get(position).getPath()));

                        Intent openIntent = new Intent();
                        openIntent.setAction(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(fileUri, mimeType);
                        openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(openIntent);
                    }else {
                        // Below N, the MediaStore content URI itself goes into a chooser titled
                        // "Open File", started in a new task.
                        Intent openIntent = new Intent();
                        openIntent.setAction(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(Uri.parse(url), mimeType);
                        Intent chooser = Intent.createChooser(openIntent, "Open File");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);
                    }
                } catch (ActivityNotFoundException ex) {
                    // Thrown when no installed app handles the intent, and the user sees only a
                    // short toast.
                    Toast.makeText(getContext(), "Can Install Document Applection  ", Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        // Every menu item reports as handled without any action.
        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab cab) {
        // Closing the bar clears the adapter's selection.
        adapter.clearSelection();
        return false;
    }

    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        // Starts drag selection from the long-pressed position.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadDocumentTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before loadDocuments starts appending to the same list.
            MainActivity.documentFiles.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            // loadDocuments fills the shared list itself; the null result goes to showResult
            // unchanged.
            loadDocuments();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            if (MainActivity.documentFiles.size() != 0) {
                // The grid is made visible again only if an earlier empty load had hidden it.
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                // The adapter is attached here rather than in onCreateView, so the grid has no
                // adapter until a load finds at least one file.
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setText("Empty Documents");
                emptyView.setVisibility(View.VISIBLE);
            }

        }


    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            // The first positive count builds the bar with the cab menu and a close icon. Later
            // counts only change its title.
            if (selectionCab == null) {
                selectionCab = new MaterialCab((AppCompatActivity) getActivity(), R.id.cab_stub)
                        .setMenu(R.menu.cab)
                        .setCloseDrawableRes(R.drawable.ic_close)
                        .start(this);
                selectionCab.getToolbar().setTitleTextColor(Color.BLACK);

            }
            selectionCab.setTitleRes(R.string.cab_title_x, count);
            Menu_Activity.toolbar.setVisibility(View.GONE);
            Menu_Activity.selectionToolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionMenu.setVisibility(View.VISIBLE);

        } else if (selectionCab != null && selectionCab.isActive()) {
            // A count of zero finishes an active bar and drops it, so the next selection creates a
            // new one.
            selectionCab.reset().finish();
            selectionCab = null;
        }
        // Zero also restores Menu_Activity's main toolbar and hides the selection toolbar and
        // menu, even when no bar was active.
        if (count == 0) {
            Menu_Activity.toolbar.setVisibility(View.VISIBLE);

            Menu_Activity.selectionToolbar.setVisibility(View.GONE);
            Menu_Activity.selectionMenu.setVisibility(View.GONE);
        }
        // Updated on every call, for example "Selected  0" after the selection is cleared.
        Menu_Activity.selectedCountText.setText("Selected " + " " + count);

    }

}
