/*
 * Shows the files of a hidden documents folder on external storage in a grid. A tap opens a file
 * in another app, and a long press starts a selection mode whose checked files can be deleted or
 * moved back to a location recorded in MediaDbHelper. onResume starts LoadDocumentsTask, which
 * lists the folder off the main thread and then wraps the shared hiddenPaths list in a
 * DocumentGridAdapter. The adapter's per-position check flags drive the action bar, and the unhide
 * and delete handlers read them through getCheckedItems. Both handlers fill the shared
 * processedPaths list for the media scanner and then reassign Safe_Activity's static pager
 * adapter.
 */
package com.example.ashish.filemanager.safe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.db.MediaDbHelper;
import com.example.ashish.filemanager.safe.Select_Gallery.Select_Document;
import com.example.ashish.filemanager.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fragment for managing the hidden document files.
 */

public class HiddenDocumentsFragment extends Fragment {

    ImageButton addButton;
    LinearLayout actionBar;
    /**
     * Holds the paths found by the most recent load; the adapter made in onPostExecute keeps a
     * reference to this same list.
     */
    ArrayList<String> hiddenPaths;
    GridView gridView;
    DocumentGridAdapter adapter;
    ImageLoader imageLoader;
    /**
     * Created in UnhideDocumentsTask.onPreExecute and dismissed in showUnhideResult.
     */
    ProgressDialog progressDialog = null;
    LoadDocumentsTask loadTask;
    /**
     * Turned on by a long press on a cell and turned off when the last checked cell is unchecked;
     * while it is true, a tap toggles a check instead of opening the file.
     */
    public boolean selectionMode = false;
    TextView unhideButton;
    TextView deleteButton;
    /**
     * UnhideDocumentsTask fills this with the paths the files are moved to, for a second media
     * scan that indexes them at their new place.
     */
    final List<String> destinationPaths = new ArrayList<>();
    /**
     * Used by both the delete handler and UnhideDocumentsTask; each clears it first and then adds
     * the absolute paths it handled, which are passed to the media scanner.
     */
    final List<String> processedPaths = new ArrayList<>();

    public HiddenDocumentsFragment()
    {
        // A task is created up front so onPause() has a non-null task to check even if onResume() never ran.
        loadTask = new LoadDocumentsTask();
    }

    /**
     * Hides the action bar and both action buttons until a cell is checked, and wires the add,
     * unhide and delete buttons; LoadDocumentsTask sets the grid's adapter later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.safe_document_fragment,container,false);
        actionBar = view.findViewById(R.id.tv_layout);
        actionBar.setVisibility(View.GONE);
        deleteButton = view.findViewById(R.id.tv_hidden_delete);
        deleteButton.setVisibility(View.GONE);
        unhideButton = view.findViewById(R.id.tv_hidden_unhidden);
        unhideButton.setVisibility(View.GONE);
        unhideButton.setText("UNHIDE");
        addButton = view.findViewById(R.id.addImageButton);
        gridView = (GridView) view.findViewById(R.id.grid);
        hiddenPaths = new ArrayList<>();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starting Select_Document pauses this fragment, so onResume reloads the folder
                // when the user comes back.
                Intent intent = new Intent(getActivity(), Select_Document.class);
                startActivity(intent);
            }
        });
        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // adapter stays null until a load finds at least one file, so with an empty folder
                // this button does nothing.
                if(adapter!=null)
                {
                    ArrayList<String> toUnhideFiles = adapter.getCheckedItems();
                    if(toUnhideFiles.size()>0)
                    {
                        // The files are moved on a worker thread; the task shows a dialog and
                        // blocks touches until it finishes.
                        UnhideDocumentsTask unhideTask = new UnhideDocumentsTask(toUnhideFiles);
                        unhideTask.execute();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Select at least one Document File", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first makes the scan below cover only the files deleted by this tap.
                processedPaths.clear();
                if(adapter!=null)
                {
                    ArrayList<String> toDeleteFiles = adapter.getCheckedItems();
                    if(toDeleteFiles.size() > 0)
                    {
                        MediaDbHelper dbHelper = new MediaDbHelper(getActivity());
                        dbHelper.open();
                        // Each checked file is deleted from disk and its database record is
                        // removed by file name, not by full path; its absolute path is kept for
                        // the scan.
                        for(int i=0;i<toDeleteFiles.size();i++)
                        {
                            File file= new File(toDeleteFiles.get(i));
                            file.delete();
                            dbHelper.deleteDocument(file.getName());
                            processedPaths.add(file.getAbsolutePath());
                        }
                        String[] paths = processedPaths.toArray(new String[processedPaths.size()]);
                        // The scan runs asynchronously; for each path it reports, the matching
                        // content URI is deleted so the media store drops the entry for the
                        // removed file, and any exception, such as from getActivity() returning
                        // null after the fragment detaches, is swallowed.
                        MediaScannerConnection.scanFile(getActivity(), paths, null, new MediaScannerConnection.OnScanCompletedListener()
                        {
                            public void onScanCompleted(String path, Uri uri)
                            {
                                try
                                {
                                    getActivity().getContentResolver().delete(uri, null, null);
                                }
                                catch (Exception e) {}
                            }
                        });
                        Toast.makeText(getActivity(), "Photos Successfully Deleted", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        // Reassigning Safe_Activity's shared pager adapter refreshes the pager's
                        // pages after the deletion.
                        Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Select at least one Photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Takes the text from the last dot of the absolute path, drops the dot, and looks the
     * extension up in MimeTypeMap, returning an empty string when it is unknown; for example
     * "/x/report.pdf" yields "pdf" and then "application/pdf".
     */
    public String getMimeType(String path)
    {
        String type = null;
        String absolutePath = new File(path).getAbsolutePath();

        String extension = absolutePath.substring(absolutePath.lastIndexOf("."));

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        type = mimeTypeMap.getMimeTypeFromExtension(extension.substring(1));

        return (type != null) ? type : "";
    }

    /**
     * Caches one grid cell's three child views; it is stored as the cell's tag, so a recycled cell
     * skips the findViewById lookups.
     */
    public class DocumentViewHolder
    {
        ImageView thumbView;
        TextView nameView;
        View alphaView;
    }

    /**
     * Grid adapter over document paths; checkedItems maps a list position to its checked flag, and
     * any position not in the map reads as false.
     */
    public class DocumentGridAdapter extends ArrayAdapter<String>
    {
        Context context;
        ArrayList<String> items = new ArrayList<>();
        LayoutInflater inflater;
        SparseBooleanArray checkedItems;

        DocumentGridAdapter(Context context, int textViewResourceId, ArrayList<String> objects)
        {
            super(context, textViewResourceId, objects);
            this.context  = context;
            // Keeps the caller's list itself rather than a copy, so it is the hiddenPaths list
            // filled by the load task.
            this.items = objects;
            inflater = LayoutInflater.from(this.context);
            checkedItems = new SparseBooleanArray();
        }

        /**
         * Walks every position and collects the paths whose flag is set, in list order; the result
         * is empty when nothing is checked.
         */
        ArrayList<String> getCheckedItems() {
            ArrayList<String> list = new ArrayList<>();

            for(int i=0;i<items.size();i++) {
                if(checkedItems.get(i))
                    list.add(items.get(i));
            }
            return list;
        }

        /**
         * Counts the set flags; for example, with positions 0 and 2 checked out of three items it
         * returns 2.
         */
        int countChecked() {
            Integer count = 0;
            for(int i=0;i<items.size();i++) {
                if(checkedItems.get(i))
                    count++;
            }
            return count;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Gives the same count as countChecked as a boxed Integer; the click handler uses it to
         * decide whether selection mode goes on.
         */
        Integer countCheckedBoxed() {
            Integer count = 0;
            for(int i=0;i<items.size();i++) {
                if(checkedItems.get(i))
                    count++;
            }
            return count;
        }

        /**
         * Reuses convertView and its holder when one is passed in, paints the check overlay, picks
         * an icon from the file name, sets the name label, and attaches new click listeners that
         * capture this position each time the cell is bound.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            DocumentViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_grid_document, null);
                holder = new DocumentViewHolder();
                holder.thumbView = convertView .findViewById(R.id.thumb_image);
                holder.alphaView = convertView .findViewById(R.id.view_alpha);
                holder.nameView = convertView .findViewById(R.id.thumb_textview);
                convertView .setTag(holder);
            }
            else
            {
                holder = (DocumentViewHolder) convertView.getTag();
            }
            // Resource 0 clears the overlay; it is set on every bind because a recycled cell may
            // still show the check of another position.
            holder.alphaView.setBackgroundResource((checkedItems.get(position) ? R.drawable.ic_select : 0));
            String docPath = items.get(position);
            try
            {
                File file = new File(docPath);
                // The tests use contains and run in order, so the first match wins:
                // "notes.txt.pdf" gets the text icon, and "a.docx" is already caught by ".doc"; a
                // name that matches none leaves the image view as it was.
                if(file.getName().contains(".txt"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_txt);
                }
                else if(file.getName().contains(".pdf"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_pdf);
                }
                else if(file.getName().contains(".doc") || file.getName().contains(".docx"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_doc);
                }
                else if(file.getName().contains(".xls") || file.getName().contains(".xlsx"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_xls);
                }
                else if(file.getName().contains(".ppt") || file.getName().contains(".pptx"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_ppt);
                }
                else if(file.getName().contains(".html"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_html);
                }
                else if(file.getName().contains(".xml"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_xml);
                }
                else if(file.getName().contains(".css"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_css);
                }
                else if(file.getName().contains(".psd"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_psd);
                }
                else if(file.getName().contains(".svg"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_svg);
                }
                else if(file.getName().contains(".zip"))
                {
                    holder.thumbView.setImageResource(R.drawable.ic_zip);
                } else if (file.getName().contains(".rar")) {
                    holder.thumbView.setImageResource(R.drawable.ic_rar);
                }
                holder.nameView.setText(""+new File(docPath).getName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // In selection mode a tap flips this position's flag and updates the overlay on the
            // tapped view directly; otherwise it opens the file.
            convertView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    if(selectionMode) {
                        boolean checked = checkedItems.get(position);
                        View alphaView = v.findViewById(R.id.view_alpha);
                        if(checked){
                            alphaView.setBackgroundResource(0);
                        }
                        if(!checked){
                            alphaView.setBackgroundResource(R.drawable.ic_select);
                        }
                        checkedItems.put(position, !checked);
                        // While at least one cell is checked, the action bar and both buttons are
                        // shown, the add button is hidden, and the unhide label shows the count,
                        // for example "UNHIDE (2)".
                        if(countCheckedBoxed() > 0) {
                            actionBar.setVisibility(View.VISIBLE);
                            unhideButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            unhideButton.setText("UNHIDE (" + adapter.countChecked() + ")");
                        }
                        else {
                            // Unchecking the last cell ends selection mode, restores the plain
                            // label, and brings the add button back.
                            if(countCheckedBoxed() == 0) {
                                selectionMode = false;
                            }
                            unhideButton.setText("UNHIDE");
                            unhideButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            actionBar.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The file is exposed through FileProvider with the authority "<package
                        // name>.provider" and opened with ACTION_VIEW, with read access granted to
                        // the receiving app; if no activity handles the type, startActivity throws
                        // and the toast is shown instead.
                        String mime = getMimeType(items.get(position));
                        Uri uri = FileProvider.getUriForFile(context, getContext().getPackageName()+".provider", new File(items.get(position)));
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, mime);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        }
                        catch (Exception e) {
                            Toast.makeText(context, "No Application is Found to Open this Document", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // A long press turns on selection mode and then runs the click handler on the same
            // view, so the pressed cell becomes the first checked one; returning true consumes the
            // event so no separate click follows.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    v.performClick();
                    return true;
                }
            });
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns at once when the path is already a directory; otherwise mkdirs also creates any
     * missing parent folders, and the outcome is only printed, so callers carry on even if
     * creation failed.
     */
    public void createDirectory(String filePath)
    {
        File file = new File(filePath);
        if (file.exists() && file.isDirectory())
        {
            Log.e("is directory" , "true");
            return;
        }
        else
        {
            try
            {
                boolean success = file.mkdirs();
                if (success)
                {
                    System.out.println("Directory created");
                }
                else
                {
                    System.out.println("Directory is not created");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new list is made for each load so repeated calls don't add duplicate paths, and the
        // grid's adapter keeps reading the old one until onPostExecute. A new task is needed every
        // time because an AsyncTask can execute only once.
        hiddenPaths = new ArrayList<>();
        try
        {
            loadTask = new LoadDocumentsTask();
            loadTask.execute();
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Cancelling a load that has not finished means onPostExecute is not run for it after the
     * fragment pauses; cancel(true) also interrupts the worker thread.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            if(loadTask.getStatus()== AsyncTask.Status.PENDING || loadTask.getStatus()== AsyncTask.Status.RUNNING)
            {
                loadTask.cancel(true);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * doInBackground lists the hidden folder on a worker thread, and onPostExecute binds the
     * result to the grid on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadDocumentsTask extends AsyncTask<Void, Void, Void>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        protected Void loadFiles(Void... param)
        {
            // The folder is a dot-named directory under the external storage root; listFiles
            // returns null when it is missing or can't be read, which leaves the list empty.
            File[] files = new File(Environment.getExternalStorageDirectory()+"/.com.androd.freefilemanager/.Documents/").listFiles();
            if(files!=null)
            {
                for(File file: files)
                {
                    // Every entry is added without filtering, including any subfolders; onResume
                    // has already replaced the list, and the grid reads it only after
                    // onPostExecute.
                    hiddenPaths.add(file.getPath());
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // With an empty folder no new adapter is made, so the grid and the adapter field keep
            // whatever an earlier load set.
            if(hiddenPaths.size()>0)
            {
                // A new adapter starts with empty check flags, so every reload clears any
                // selection.
                adapter =  new DocumentGridAdapter(getActivity(), R.layout.item_grid_document, hiddenPaths);

                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Moves the given files back to the folders recorded for them, reports "moved/total" progress
     * in the dialog, and then rescans both the old and the new paths.
     */
    @SuppressLint("StaticFieldLeak")
    public class UnhideDocumentsTask extends AsyncTask<Void, String, Void>
    {
        ArrayList<String> files;
        UnhideDocumentsTask(ArrayList<String> files)
        {
            this.files = files;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            // Both shared lists are cleared so the scans at the end of unhideFiles cover only this
            // run.
            processedPaths.clear();
            destinationPaths.clear();
            try
            {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("UnHiding Document Files... ");
                // The dialog can't be cancelled, and both windows are made untouchable so the grid
                // can't be changed while files move. Only the window from getActivity() gets its flag
                // cleared again in showUnhideResult.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception e)
            {

            }
            try
            {
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            catch (Exception e)
            {
            }
        }

        /**
         * For each file, the recorded path is looked up by file name and its parent folder becomes
         * the destination; which move is attempted depends on the prefix of that recorded path.
         */
        protected Void unhideFiles(Void... param)
        {
            int totalFiles = files.size();
            int movedFiles = 0;
            MediaDbHelper dbHelper = new MediaDbHelper(getContext());
            dbHelper.open();
            for(int i=0;i<files.size();i++)
            {
                File file = new File(files.get(i));
                // Records are keyed by file name, so the lookup uses only the name of the hidden
                // file.
                String originalPath = dbHelper.getDocumentPath(file.getName());
                Log.e("orgPath",""+originalPath);
                processedPaths.add(file.getAbsolutePath());
                // Each looked-up path is added here before any move is tried, so the second scan
                // includes it even when the move fails.
                destinationPaths.add(originalPath);
                String folderPath="";
                // A null or empty record falls back to the storage root; otherwise, for example,
                // "/storage/emulated/0/Download/a.pdf" gives the folder
                // "/storage/emulated/0/Download".
                if(TextUtils.isEmpty(originalPath))
                {
                    folderPath = Environment.getExternalStorageDirectory().getPath();
                }
                else
                {
                    folderPath = new File(originalPath).getParent();
                }
                createDirectory(folderPath);
                File newFile = new File(folderPath+"/"+file.getName());
                if(!Objects.equals(originalPath, ""))
                {
                    // Paths on the external storage path kept in MainActivity are moved with
                    // StorageHelper.moveFile; if that fails, the file is renamed into the fixed
                    // Documents folder instead, its record is kept, and the move is not counted.
                    if(MainActivity.externalStoragePath!=null && originalPath.startsWith(MainActivity.externalStoragePath))
                    {
                        if (StorageHelper.moveFile(getContext(),file,new File(folderPath)))
                        {
                            movedFiles++;
                            publishProgress(movedFiles +"/"+totalFiles);
                            dbHelper.deleteDocument(file.getName());
                        }
                        else
                        {
                            String unhideDir = "/storage/emulated/0/com.androd.freefilemanager/Documents/";
                            createDirectory(unhideDir);
                            File destFile = new File(unhideDir + file.getName());
                            file.renameTo(destFile);
                            destinationPaths.add(destFile.getAbsolutePath());
                        }
                    }
                    // Paths under the primary emulated storage are moved with renameTo into the
                    // original folder; only a successful rename advances the count and deletes the
                    // record. A path that matches neither prefix is left where it is.
                    if(originalPath.startsWith("/storage/emulated/0/"))
                    {
                        if(file.renameTo(newFile))
                        {
                            movedFiles++;
                            publishProgress(movedFiles+"/"+totalFiles);
                            dbHelper.deleteDocument(file.getName());
                        }
                    }
                }
                else
                {
                    // With an empty record the file goes to the fixed Documents folder; this move
                    // is not counted in the progress and the record is not deleted.
                    String unhideDir = "/storage/emulated/0/com.androd.freefilemanager/Documents/";
                    createDirectory(unhideDir);
                    File destFile = new File(unhideDir + file.getName());
                    destinationPaths.add(destFile.getAbsolutePath());
                    file.renameTo(destFile);
                }
            }
            // The first scan covers the old hidden paths and deletes each media store entry it
            // reports; the second scan indexes the destination paths, and its callback does
            // nothing.
            String[] paths = processedPaths.toArray(new String[(processedPaths.size())]);
            MediaScannerConnection.scanFile(getContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                public void onScanCompleted(String path, Uri uri)
                {
                    try
                    {
                        getActivity().getContentResolver().delete(uri, null, null);
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            String[] newPaths = destinationPaths.toArray(new String[(destinationPaths.size())]);
            MediaScannerConnection.scanFile(getContext(), newPaths, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                public void onScanCompleted(String path, Uri uri)
                {
                }
            });
            return null;
        }

        /**
         * Runs on the main thread through onProgressUpdate; for example, after 3 of 5 files are
         * moved the message reads "3/5 UnHiding Document Files... ".
         */
        protected void updateProgress(String... values)
        {
            super.onProgressUpdate(values);
            progressDialog.setMessage((values[0])+" UnHiding Document Files... ");
        }

        /**
         * Runs through onPostExecute on the main thread: it restores touch on the activity window,
         * dismisses the dialog, reassigns the pager adapter and selects page index 3, and then
         * shows the add button again.
         */
        protected void showUnhideResult(Void result)
        {
            super.onPostExecute(result);
            try
            {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            catch (Exception e)
            {
            }
            try
            {
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch (Exception e)
            {
            }
            Safe_Activity.viewPager.setAdapter(Safe_Activity.pagerAdapter);
            Safe_Activity.viewPager.setCurrentItem(3);
            Toast.makeText(getContext(), "Document Files Successfully UnHidden", Toast.LENGTH_SHORT).show();
            addButton.setVisibility(View.VISIBLE);
        }

        /**
         * The three overrides only forward to the helper methods; the framework runs
         * doInBackground on a worker thread and the other two on the main thread, which is why the
         * dialog and views are changed only in those two.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            return unhideFiles(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            showUnhideResult(result);
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            updateProgress(values);
        }
    }
}
