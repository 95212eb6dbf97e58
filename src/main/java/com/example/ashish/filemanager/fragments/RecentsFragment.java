/*
 * Shows recently opened files in a three-column grid, opens a tapped file according to its
 * extension, and deletes selected entries from the recents list. loadRecents rebuilds the shared
 * MainActivity.recentFiles list from the recents database. onResume and the delete task both call
 * it and then put a fresh adapter on that list. A long press starts drag selection, and
 * onSelectionChanged swaps Menu_Activity's toolbars and the contextual action bar to match the
 * selection count. The host activity's delete button opens a DeleteProgressDialog; on confirm,
 * DeleteRecentsTask removes the selected rows in the background and then reloads the grid.
 */
package com.example.ashish.filemanager.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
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

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.afollestad.materialcab.MaterialCab;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.Activity.Menu_Activity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.ImageViewerActivity;
import com.example.ashish.filemanager.adapter.FileGridAdapter;
import com.example.ashish.filemanager.db.RecentDbHelper;
import com.example.ashish.filemanager.model.RecentItem;
import com.example.ashish.filemanager.dialog.DeleteProgressDialog;
import com.example.ashish.filemanager.dialog.AudioPlayerDialog;
import com.example.ashish.filemanager.dialog.RarDialog;
import com.example.ashish.filemanager.dialog.ZipDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class RecentsFragment extends Fragment implements MaterialCab.Callback, FileGridAdapter.SelectionListener {
    /**
     * Base MediaStore files URI; a recent item's id is appended as "/<id>" to address that single
     * row.
     */
    Uri filesUri= MediaStore.Files.getContentUri("external");
    /**
     * Static so DeleteRecentsTask can read the current selection from it.
     */
    public static FileGridAdapter adapter;
    private MaterialCab actionMode;
    public DragSelectRecyclerView recyclerView;
    TextView emptyView;
    /**
     * This is static so that the static loadRecents() can open the recents database. onResume() refreshes
     * it with the current value.
     */
    @SuppressLint("StaticFieldLeak")
    static
    Context context;
    /**
     * Queries only the DATA column and returns it from the first row. When no row matches, reading
     * that row throws CursorIndexOutOfBoundsException, which is caught, so the result stays null.
     * The cursor is closed in finally on both paths.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        String[] projection = { MediaStore.Files.FileColumns.DATA };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // With a one-column projection, index 0 is already the DATA column.
            int column_index=0;
            if (cursor != null) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            }
            assert cursor != null;
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }catch (CursorIndexOutOfBoundsException e){

        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }



    // Loads up to 50 existing recent files; missing or surplus entries are removed from the database.
    public static void loadRecents(){
                // The list is cleared first so repeated reloads do not append duplicates.
                MainActivity.recentFiles.clear();
                Cursor cur;
                     // Relies on the static context, which onResume sets before its first call.
                     RecentDbHelper db=new RecentDbHelper(context);
                     db.open();
                     // Rows are read in the order queryRecent returns them, so that order decides
                     // which 50 are kept.
                     cur = db.queryRecent();
                     try{
                        // On an empty cursor the do body still runs once. Its read fails inside
                        // the inner catch, and moveToNext returns false, so the list stays empty.
                        cur.moveToFirst();
                         int count=0;
                        do {
                            try {
                            // count only goes up for files that exist, so rows for vanished files
                            // don't take up slots. For example, 60 rows with 3 missing files gives
                            // 50 kept, 3 deleted as missing and 7 deleted as surplus.
                            if(count<50){
                                if (new File(cur.getString(cur.getColumnIndex("filepath"))).exists()) {
                                    // fileid is stored as text and parsed to a long. A value that
                                    // fails to parse throws into the inner catch, so that row is
                                    // neither kept nor deleted.
                                    MainActivity.recentFiles.add(new RecentItem(Long.valueOf(cur.getString(cur.getColumnIndex("fileid"))),
                                            cur.getString(cur.getColumnIndex("filename")),cur.getString(cur.getColumnIndex("filetype"))));
                                    count++;

                                } else {

                                    db.deleteRecent(cur.getString(cur.getColumnIndex("fileid")));

                                }

                            }else{
                                db.deleteRecent(cur.getString(cur.getColumnIndex("fileid")));
                            }
                            }catch (Exception e){

                            }
                        } while (cur.moveToNext());
                     }catch(Exception e){

                     }

        }

    @Override
    public void onResume() {
        super.onResume();
        // The reload only happens while Menu_Activity.backEnabled is true; otherwise the grid is
        // left as it was.
        if(Menu_Activity.backEnabled) {
            // The static context must be refreshed before loadRecents opens the database.
            context = getContext();
            loadRecents();
            if (MainActivity.recentFiles.size()!=0) {
                // Visibility is only switched when the grid had been hidden by an earlier empty
                // state.
                if(recyclerView.getVisibility()==View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                // A new adapter is created on each reload, and the static field is replaced so
                // DeleteRecentsTask sees the current selection.
                adapter = new FileGridAdapter(this, MainActivity.recentFiles);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setText("Empty Recents");
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_container, container, false);
        recyclerView=(DragSelectRecyclerView)rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        // Restores the contextual action bar saved in savedInstanceState, with this fragment as
        // its callback.
        actionMode = MaterialCab.restoreState(savedInstanceState, (AppCompatActivity) getActivity(), this);
        emptyView=(TextView)rootView.findViewById(R.id.tv_empty_data);
        // The delete button lives in the activity's layout, not in rootView, so it is found
        // through getActivity(). Each onCreateView replaces its listener.
        getActivity().findViewById(R.id.multi_selected_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteProgressDialog(new DeleteProgressDialog.DeleteProgressListener() {
                    @Override
                    public void onDelete(View view, final Dialog dialog, TextView progressText, AVLoadingIndicatorView progressIndeterminate) {
                        // The task reads the selection from the static adapter when it runs, not
                        // at click time.
                        new DeleteRecentsTask(getContext(),progressText,dialog).execute();
                    }

                    @Override
                    public void onCancel(View view, Dialog dialog, TextView progressText, AVLoadingIndicatorView progressIndeterminateHorizontal) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {

                        }
                    }
                }).show(getFragmentManager(), "");
            }
        });

        return rootView;
    }
    @Override
    public void onItemClick(int position) {
        // While any item is selected, a tap toggles that item's selection instead of opening the
        // file.
        int numSelected = adapter.getSelectedItems().size();
        if (numSelected > 0) {
            adapter.toggleSelection(position);
        }else {
            Intent intent;
            // Dispatches on the lower-cased extension. Types not listed reach default and do
            // nothing.
            switch (MainActivity.recentFiles.get(position).getFileType().toLowerCase()){

                case ".zip":
                case ".rar": {
                    String path = null;
                    Uri uri;
                    Cursor cursor;
                    // Builds the single-row content URI from filesUri and the item's MediaStore
                    // id.
                    uri = Uri.parse(filesUri + "/" + MainActivity.recentFiles.get(position).getId());
                    cursor = getActivity().getContentResolver().query(uri,
                            null, null, null, MediaStore.Files.FileColumns.TITLE + " ASC");
                    cursor.moveToFirst();
                    // path ends up holding the DATA value of the last row read; a row whose read
                    // throws leaves the previous value.
                    do {
                        try {
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                    if(path!=null) {
                        try {
                            File zipFile = new File(path);
                            if(path.endsWith(".zip")) {
                                ZipDialog zipDialog = new ZipDialog(new ZipDialog.ZipDialogListener() {
                                    @Override
                                    public void onConfirm(View view, Dialog dialog) {

                                    }

                                    @Override
                                    public void onCancel(View view, Dialog dialog) {
                                        dialog.dismiss();

                                    }
                                });
                                // The target location is the archive's own path; both values are
                                // handed to the dialog through its arguments.
                                Bundle bundle = new Bundle();
                                bundle.putString("_targetLocation", zipFile.getPath());
                                bundle.putString("_zipFile", zipFile.getAbsolutePath());
                                // zip4j opens the archive only to test isEncrypted, which picks
                                // the password dialog instead of the unzip dialog.
                                net.lingala.zip4j.core.ZipFile archive = new net.lingala.zip4j.core.ZipFile(zipFile.getPath());
                                if (archive.isEncrypted()) {

                                    bundle.putString("dialog_name", "password_dialog");
                                } else {
                                    bundle.putString("dialog_name", "unzip_dialog");
                                }
                                zipDialog.setArguments(bundle);
                                zipDialog.show(getFragmentManager(), "");
                            }

                            if(path.endsWith(".rar")){
                                RarDialog rarDialog=new RarDialog(new RarDialog.RarDialogListener() {
                                    @Override
                                    public void onConfirm(View view, Dialog dialog) {
                                    }

                                    @Override
                                    public void onCancel(View view, Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                Bundle bundle = new Bundle();
                                bundle.putString("_targetLocation", zipFile.getPath());
                                bundle.putString("_zipFile", zipFile.getAbsolutePath());
                                rarDialog.setArguments(bundle);
                                rarDialog.show(getFragmentManager(), "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returns so the shared startActivity at the end is skipped; the archive
                    // dialogs take over from here.
                    return;
                }

                case ".doc":
                case ".docx":
                case ".pdf":
                case ".xls":
                case ".xlsx":
                case ".ppt":
                case ".pptx":
                case ".html":
                case ".xml":
                case ".css":
                case ".txt":
                case ".svg":
                case ".psd": {
                    String path = null,type = null;
                    Cursor cursor;
                    Uri uri = Uri.parse(filesUri + "/" + MainActivity.recentFiles.get(position).getId());
                    cursor = getActivity().getContentResolver().query(uri,
                            null, MediaStore.Files.FileColumns.MIME_TYPE+"!=0", null, MediaStore.Files.FileColumns.TITLE + " ASC");
                    cursor.moveToFirst();
                    do {
                        try {

                            type=cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                        }catch (Exception e){
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // DATA read is skipped for that row.
                            continue;
                        }
                        try{
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        }catch (Exception e){
                        }

                    } while(cursor.moveToNext());
                    // The intent carries the content URI, not the file path; path only confirms
                    // that a row with data was found.
                    if(path!=null&&type!=null){
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, type);
                        startActivity(intent);
                    }
                    return;
                }
                case ".3gp":
                case ".mp4":
                case ".wmv":
                case ".divx":
                case ".mov":
                case ".mkv":
                case ".avi":
                case ".flv":{
                    Uri uri = Uri.parse(filesUri+"/"+MainActivity.recentFiles.get(position).getId());

                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // break falls through to the shared startActivity, which opens any activity
                    // that accepts video for this URI.
                    intent.setDataAndType(uri, "video/*");
                    break;
                }

                case ".png":
                case ".jpg":
                case ".jpeg":
                case ".bmp":
                case ".tiff":
                case ".img":
                case ".gif":{
                    intent = new Intent(getContext(), ImageViewerActivity.class);
                    intent.putExtra("id",MainActivity.recentFiles.get(position).getId().longValue());
                    // The viewer receives the MediaStore id plus an id_or_path value of 0, the
                    // same pair the audio dialog gets.
                    intent.putExtra("id_or_path", 0);
                    break;
                }
                case ".mp3":
                case ".wav":{
                    AudioPlayerDialog musicDialog = new AudioPlayerDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("_id", MainActivity.recentFiles.get(position).getId());
                    bundle.putInt("id_or_path", 0);
                    musicDialog.setArguments(bundle);
                    // Show Dialog
                    musicDialog.show(getFragmentManager(), "");
                    // Audio plays in a dialog, so no activity is started.
                    return;
                }
                default:
                    return;
            }
            startActivity(intent);
        }
    }
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        // Every action-bar item click is consumed without doing anything.
        return true;
    }
    @Override
    public boolean onCabFinished(MaterialCab cab) {

        // Closing the action bar clears the adapter's selection.
        adapter.clearSelection();
        return false;
    }
    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        return false;
    }
    @Override
    public void onItemLongClick(int position) {
        // A long press starts drag selection at the pressed cell.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void onSelectionChanged(int count) {
        // The action bar is built on the first selection and reused afterwards; only its title is
        // updated with the count.
        if (count > 0) {
            if (actionMode == null) {
                actionMode = new MaterialCab((AppCompatActivity) getActivity(), R.id.cab_stub)
                        .setMenu(R.menu.cab)
                        .setCloseDrawableRes(R.drawable.ic_close)
                        .start( this);
                actionMode.getToolbar().setTitleTextColor(Color.BLACK);
            }
            actionMode.setTitleRes(R.string.cab_title_x, count);
            Menu_Activity.toolbar.setVisibility(View.GONE);
            Menu_Activity.selectionToolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionMenu.setVisibility(View.VISIBLE);
        } else if (actionMode != null&&actionMode.isActive()) {
            // Both reset and finish run, and the field is nulled so the next selection builds a
            // new bar.
            actionMode.reset().finish();
            actionMode = null;
        }
        // This check is separate from the one above so the normal toolbar comes back even when no
        // action bar was active.
        if (count == 0) {
            Menu_Activity.toolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionToolbar.setVisibility(View.GONE);
            Menu_Activity.selectionMenu.setVisibility(View.GONE);
        }
        // The counter text is updated for every count, zero included.
        Menu_Activity.selectedCountText.setText("Selected  "+count);
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteRecentsTask extends AsyncTask <String, Integer, Object> {

        Context context;
        TextView progressText=null;
        Dialog progressDialog=null;

        DeleteRecentsTask(Context context, TextView progressText, Dialog progressDialog) {
            this.context = context;
            this.progressText = progressText;
            this.progressDialog = progressDialog;
        }

        protected String deleteRecents(String... params) {
            // Indices are sorted in descending order so that each removal leaves the lower indices
            // still to be processed unchanged. With selection [1, 3], index 3 is removed first,
            // then 1. In ascending order, removing 1 would move the old item 3 to index 2, and the
            // second removal would hit the wrong item.
            final List<Integer>list=adapter.getSelectedItems();
            Collections.sort(list, Collections.reverseOrder());
            String path;
            for (int i=0;i<list.size();i++) {
                // A helper is opened for each selected item, using the fragment's context rather
                // than the task's field.
                RecentDbHelper db=new RecentDbHelper(getContext());
                db.open();
                // The database row is removed by id before the in-memory entry, while the list
                // index still points at it.
                db.deleteRecent(String.valueOf(MainActivity.recentFiles.get(list.get(i)).getId()));
                String fileUri = MediaStore.Files.getContentUri("external").toString() + "/" + MainActivity.recentFiles.get(list.get(i)).getId();
                // The path comes from MediaStore, so the recents delete just above doesn't affect
                // this lookup.
                path = getPathFromUri(getContext(), Uri.parse(fileUri));
                // If the deleted file's absolute path appears anywhere in pathHistory, the whole
                // history is cleared and previousIndex goes back to 0, rather than only that entry
                // being removed. An id with no MediaStore row gives a null path, which matches none.
                for(int j=0;j<MainActivity.pathHistory.size();j++) {
                    if(path!=null&&new File(path).getAbsolutePath().equals(MainActivity.pathHistory.get(j))){
                        MainActivity.pathHistory.clear();
                        MainActivity.previousIndex=0;
                    }
                }
                try {
                    // Unboxing to int makes remove take an index; passing the Integer would call
                    // remove(Object) and try to match by value instead.
                    int clickedPosition =list.get(i);
                    MainActivity.recentFiles.remove(clickedPosition);
                    // Progress is computed from i before it is incremented, so four items publish
                    // 0, 25, 50 and 75.
                    publishProgress((i * 100) / list.size());
                }catch (Exception ignored){

                }
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute, so it can touch the dialog and views.
         */
        protected void onDeleteFinished(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            }catch (Exception ignored){

            }
            // The selection is cleared on the old adapter before that adapter is replaced below.
            adapter.clearSelection();
           // Reloading from the database also applies the existence check and the 50-entry limit
           // to the list left after removal.
           loadRecents();
            if (MainActivity.recentFiles.size()!=0) {
                if(recyclerView.getVisibility()==View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                adapter = new FileGridAdapter(RecentsFragment.this, MainActivity.recentFiles);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setText("Empty Recents");
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        protected void updateProgress(Integer... progress) {
            // Only the last value passed in is shown, as a whole percentage.
            String percent = progress[progress.length - 1].toString();
            if(progressText!=null) {
                progressText.setText(percent+"%");
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            // The selection comes from the static adapter; params play no part in what is deleted.
            return deleteRecents(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // deleteRecents always returns null, so the cast and the result carry no data.
            onDeleteFinished((String) o);
        }
    }
}
