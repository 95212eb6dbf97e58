/*
 * Lists document-type files from the external MediaStore files table in a grid, lets the user
 * toggle a selection, and on HIDE moves the chosen files into a dot-prefixed directory on external
 * storage. onCreate sets the target directory, fills documentPaths through loadDocuments and hands
 * that same list to DocumentAdapter, which tracks selections by position. The HIDE click creates
 * the directory and starts HideDocumentsTask. That task moves each file off the UI thread, records
 * it in MediaDbHelper, and collects old and new paths in the shared lists. It then has the media
 * scanner process both sets, and finally finishes the activity with RESULT_OK.
 */
package com.example.ashish.filemanager.safe.Select_Gallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androd.freefilemanager.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.ashish.filemanager.db.MediaDbHelper;
import com.example.ashish.filemanager.storage.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Select_Document extends AppCompatActivity {

    GridView gridView;
    ProgressDialog progressDialog = null;
    ImageButton addButton; TextView hideButton;
    /**
     * renameCounter is only ever incremented, so it keeps growing for the life of the activity and
     * sets how many underscores getUniqueFile appends.
     */
    DocumentAdapter documentAdapter; int renameCounter = 0; private DisplayImageOptions displayOptions;
    /**
     * hiddenDirectory ends with a slash because later code appends file names to it by plain
     * string concatenation.
     */
    ImageLoader imageLoader; ArrayList<String> documentPaths; public String hiddenDirectory = null;

    /**
     * hiddenPaths and originalPaths are filled in step by the task, so the same index in both
     * refers to one moved file.
     */
    final List<String> hiddenPaths = new ArrayList<>();
    final List<String> originalPaths = new ArrayList<>();

    public void loadDocuments() {
        // Only the _data path column is read, sorted newest-modified first, so the grid shows the
        // most recently changed documents at the top.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, null, null, "date_modified DESC");
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                try {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    // Files under the primary storage's Android folder are skipped here, and the
                    // task checks this again before moving anything.
                    if (!path.contains("storage/emulated/0/Android/")) {
                        // A file is kept only if its parent folder name does not start with a dot
                        // and its path ends with one of the listed extensions, compared
                        // case-sensitively. A row whose path throws here, for example because it
                        // has no parent, is caught below and skipped.
                        if (new File(path).getParentFile().getName().charAt(0) != '.' && (path.endsWith(".txt") || path.endsWith(".pdf") || path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".xls") || path.endsWith(".xlsx") || path.endsWith(".ppt") || path.endsWith(".pptx")|| path.endsWith(".html") || path.endsWith(".xml")|| path.endsWith(".css") || path.endsWith(".psd")|| path.endsWith(".svg") || path.endsWith(".zip")|| path.endsWith(".rar"))) {
                            this.documentPaths.add(path);
                        }
                    }
                } catch (Exception e) {e.printStackTrace();
                }
            }
            // The cursor is closed only after every row has been read.
            cursor.close();
        }
    }

    public void createHiddenDirectory() {
        try {
            File file = new File(hiddenDirectory);
            // mkdirs also creates missing parent folders, and its boolean result is ignored.
            if (!file.exists() || !file.isDirectory()) {
                try { file.mkdirs(); }
                catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception e) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_document_fragment);
        // Both folder names start with a dot, and the result looks like <external
        // root>/.com.androd.freefilemanager/.Documents/.
        this.hiddenDirectory = Environment.getExternalStorageDirectory() + "/.com.androd.freefilemanager/.Documents/";
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        // The options use RGB_565, which stores 2 bytes per pixel instead of 4, and cache loaded
        // images in memory and on disk.
        this.displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
        this.documentPaths = new ArrayList<>();
        // loadDocuments must run before the adapter is built, because the adapter wraps this same
        // list and shows its contents.
        loadDocuments();
        this.documentAdapter = new DocumentAdapter(this, R.layout.item_grid_document, this.documentPaths);
        this.gridView = (GridView) findViewById(R.id.grid);
        this.gridView.setAdapter(this.documentAdapter);
        this.addButton = (ImageButton) findViewById(R.id.addImageButton);
        // This screen only hides files, so the add button is removed from the layout.
        this.addButton.setVisibility(View.GONE);
        this.hideButton = (TextView) findViewById(R.id.tv_hidden_unhidden);
        this.hideButton.setText("HIDE");
        this.hideButton.setVisibility(View.VISIBLE);
        this.hideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Select_Document.this.documentAdapter != null) {
                    // Selected paths come back in grid order. An empty result shows a toast
                    // instead of starting the task.
                    ArrayList<String> selectedItems = Select_Document.this.documentAdapter.getSelectedItems();
                    if (selectedItems.size() > 0) {
                        Select_Document.this.createHiddenDirectory();
                        // createHiddenDirectory runs first so the target folder exists before any
                        // rename or copy into it.
                        new HideDocumentsTask(Select_Document.this.getApplicationContext(), selectedItems).execute();
                    } else { Toast.makeText(Select_Document.this.getApplicationContext(), "Select at least one Document File", Toast.LENGTH_LONG).show(); } }
            }
        });
    }

    /**
     * The task is an inner class so it can read and update the activity's fields, lists and dialog
     * directly.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class HideDocumentsTask extends AsyncTask<Void, String, Void> {
        Context context; ArrayList<String> files;

        HideDocumentsTask(Context context, ArrayList<String> paths) {
            this.context = context;
            this.files = paths;
        }

        // Appends more underscores to the name until no file with that name exists in the hidden directory.
        private File getUniqueFile(File file) {
            Select_Document.this.renameCounter++;
            if (!file.exists()) { return file; }
            // The extension is the text after the last dot and the base name is the text before
            // it, so report.v2.pdf splits into report.v2 and pdf.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            String name = file.getName();
            if (file.getName().lastIndexOf(".") >= 0) { name = file.getName().substring(0, file.getName().lastIndexOf(".")); }
            String suffix = "_";

            // Example: the counter starts at 0. Hiding a.pdf when it is free raises the counter to
            // 1 and returns a.pdf. Hiding another a.pdf while that name is taken raises it to 2.
            // The loop then builds three underscores, and the retry tries a___.pdf, raising the
            // counter to 3.
            for (int i = 0; i < Select_Document.this.renameCounter; i++) { suffix = suffix + "_"; }

            return getUniqueFile(new File(Select_Document.this.hiddenDirectory + name + suffix + "." + extension));
        }

        protected Void doInBackground(Void... params) {
            String sourcePath;
            // size is fixed at the start, so the progress reads moved/selected, for example 2/5,
            // and can finish below 5 if some files are not moved.
            int size = this.files.size();
            MediaDbHelper mediaDbHelper = new MediaDbHelper(Select_Document.this.getApplicationContext());
            mediaDbHelper.open();
            int count = 0;
            for (int i = 0; i < this.files.size(); i++) {
                try {
                    File file = new File(this.files.get(i));
                    // The same Android-folder exclusion as loadDocuments applies, so such paths
                    // are silently left in place.
                    if (!file.getAbsolutePath().contains("storage/emulated/0/Android/")) {
                        // This is the first candidate name, the same file name inside the hidden
                        // directory. getUniqueFile replaces it if that name is already taken.
                        File hiddenFile = new File(Select_Document.this.hiddenDirectory + file.getName());
                        sourcePath = file.getAbsolutePath();
                        // Paths outside primary storage try a plain rename to a free name first.
                        // If that fails, the file is copied there and the original is deleted
                        // only after a complete copy. Only moved files are recorded in the
                        // database and in the lists the later scans cover.
                        if (!sourcePath.startsWith("/storage/emulated/0")) {
                            File target = getUniqueFile(hiddenFile);
                            boolean moved = file.renameTo(target);
                            if (!moved) {
                                // The copy goes to the exact name getUniqueFile chose, so the
                                // copied file and the database record match.
                                moved = copyPath(file.getAbsolutePath(), Select_Document.this.hiddenDirectory, target.getName())
                                        && StorageHelper.deleteFile(this.context, file);
                            }
                            if (moved) {
                                // The database row pairs the new file name inside the hidden
                                // directory with the original path.
                                mediaDbHelper.insertDocument(target.getName(), file.getPath());
                                Select_Document.this.originalPaths.add(sourcePath);
                                Select_Document.this.hiddenPaths.add(target.getAbsolutePath());
                                count++;
                                publishProgress(count + "/" + size);
                            }
                        } else {
                            // On primary storage only a rename is attempted. If it returns false,
                            // the file stays where it is and is not counted.
                            File target = getUniqueFile(hiddenFile);
                            if (file.renameTo(target)) {
                                try {
                                    // A failed database insert is caught here, so the file still
                                    // counts as moved and is still added to both lists.
                                    mediaDbHelper.insertDocument(target.getName(), file.getPath());
                                } catch (Exception e) {e.printStackTrace();
                                }
                                Select_Document.this.originalPaths.add(sourcePath);
                                Select_Document.this.hiddenPaths.add(target.getAbsolutePath());
                                // Each move advances the "count/size" progress shown in the
                                // dialog.
                                count++;
                                publishProgress(count + "/" + size);
                            }
                        }
                    }
                } catch (Exception ignored) { }
            }
            String[] originalArray = new String[Select_Document.this.originalPaths.size()];
            // Passing an array of exactly the list's size means toArray fills and returns that
            // same array.
            String[] originalPathArray = Select_Document.this.originalPaths.toArray(originalArray);
            // scanFile returns at once and the callbacks arrive later. Because the originals no
            // longer exist, each callback deletes the content URI the scanner reports for that
            // path, and any error from the delete is ignored.
            MediaScannerConnection.scanFile(Select_Document.this.getApplicationContext(), originalPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        Select_Document.this.getContentResolver().delete(uri, null, null);
                    } catch (Exception ignored) {
                    }
                }
            });

            String[] hiddenArray = new String[Select_Document.this.hiddenPaths.size()];
            String[] hiddenPathArray = Select_Document.this.hiddenPaths.toArray(hiddenArray);

            // The new locations are scanned so the media store learns about them, and the listener
            // for these paths does nothing.
            MediaScannerConnection.scanFile(Select_Document.this.getApplicationContext(), hiddenPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return null;
        }

        /** Returns false if the source is missing or any error stopped the copy. */
        boolean copyFile(File source, File target) {
            try {
                if (source.exists()) {
                    InputStream fileInputStream = new FileInputStream(source);
                    OutputStream fileOutputStream = new FileOutputStream(target);
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of stream, and the <= 0 test ends the loop there.
                    // Each pass writes only the bytes actually read into the 1024-byte buffer.
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileInputStream.close();
                    fileOutputStream.close();
                    return true;
                }
                System.out.println(source + " doesnot exist");
                // This exception is caught at once, so a missing source leaves no target file and
                // false is returned.
                throw new IOException(source + " doesnot exist");
            } catch (Exception ignored) { }
            return false;
        }


        /** Returns true only when a file was copied; a directory's contents are not copied. */
        boolean copyPath(String sourcePath, String targetDir, String targetName) {
            try {
                File source = new File(sourcePath);
                File target = new File(targetDir, targetName);
                // For a directory this only creates an empty target folder and then falls through
                // to return false. In doInBackground that means a directory never counts as moved
                // and its source is never deleted.
                if (source.isDirectory()) {
                    if (!target.exists()) {
                        target.mkdir();
                    }
                } else {
                    return copyFile(source, target);
                }
            } catch (Exception e) {e.printStackTrace();
            }
            return false;
        }

        // Runs on the UI thread after doInBackground. It removes the touch block set in
        // onPreExecute, closes the dialog, reports RESULT_OK and closes the activity.
        protected void showResult(Void result) {
            super.onPostExecute(result);
            try {
                Select_Document.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
            try {
                // progressDialog may be null if creating it failed in onPreExecute, and any error
                // from that is caught here.
                if (Select_Document.this.progressDialog.isShowing()) {
                    Select_Document.this.progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            Select_Document.this.setResult(RESULT_OK);
            Select_Document.this.finish();
            Toast.makeText(Select_Document.this, "Document files Successfully Hidden ", Toast.LENGTH_SHORT).show();
        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the count/size text from publishProgress, so the dialog reads, for
            // example, "2/5  Hiding Document files... ".
            Select_Document.this.progressDialog.setMessage(values[0] + "  Hiding Document files... ");
        }

        protected void onProgressUpdate(String[] values) {
            // AsyncTask calls this on the UI thread for each publishProgress. It only forwards to
            // updateProgress, and onPostExecute below forwards to showResult in the same way.
            updateProgress(values);
        }
        protected void onPostExecute(Void result) {
            showResult(result);
        }
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared lists are cleared before each run, so the scans in doInBackground cover
            // only this run's files.
            Select_Document.this.originalPaths.clear();
            Select_Document.this.hiddenPaths.clear();
            try {
                Select_Document.this.progressDialog = new ProgressDialog(Select_Document.this);
                Select_Document.this.progressDialog.setMessage("Hiding Document files... ");
                Select_Document.this.progressDialog.setCancelable(false);
                Select_Document.this.progressDialog.show();
            } catch (Exception ignored) {
            }
            try {
                // FLAG_NOT_TOUCHABLE is set on both the dialog and the activity window, so touches
                // are ignored until showResult clears the activity's flag.
                Select_Document.this.progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Select_Document.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
        }
    }

    private class DocumentAdapter extends ArrayAdapter<String> {
        /**
         * The constructor replaces this initial list with the activity's documentPaths, so adapter
         * and activity share one list.
         */
        ArrayList<String> items = new ArrayList<>();
        Context context; LayoutInflater inflater;
        /**
         * Selection is keyed by grid position and reads false for any position never toggled.
         */
        SparseBooleanArray selectedStates;

        DocumentAdapter(Context context, int resource, ArrayList<String> paths) {
            super(context, resource, paths);
            this.context = context;
            this.items = paths;
            this.inflater = LayoutInflater.from(this.context);
            this.selectedStates = new SparseBooleanArray();
        }

        ArrayList<String> getSelectedItems() {
            ArrayList<String> selected = new ArrayList<>();
            // Walks every position and keeps the path at each one marked true, so the result
            // follows grid order.
            for (int i = 0; i < this.items.size(); i++) { if (this.selectedStates.get(i)) { selected.add(this.items.get(i)); } }
            return selected;
        }

        int getSelectedCount() {
            Integer count = 0;
            // getSelectedCount and countSelected walk the same positions the same way. onClick
            // uses one to choose the label and the other to fill in the number.
            for (int i = 0; i < this.items.size(); i++) { if (this.selectedStates.get(i)) { count = count + 1; } }
            return count;
        }

        Integer countSelected() {
            Integer count = 0;
            for (int i = 0; i < this.items.size(); i++) { if (this.selectedStates.get(i)) { count = count + 1; } }
            return count;
        }

        public int getCount() { return this.items.size(); }
        public long getItemId(int position) { return position; }

        @SuppressLint({"SetTextI18n"})
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered, and its child views
                // are looked up once and stored in the tag.
                itemView = this.inflater.inflate(R.layout.item_grid_document, null);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = (ImageView) itemView.findViewById(R.id.thumb_image);
                viewHolder.alphaOverlay = itemView.findViewById(R.id.view_alpha);
                viewHolder.nameText = (TextView) itemView.findViewById(R.id.thumb_textview);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            viewHolder.nameText.setText(""+ new File(this.items.get(position)).getName());
            File file = new File(this.items.get(position));
            // Icons are chosen by the first substring match in this chain rather than by suffix.
            // For example, notes.txt.pdf gets the txt icon, and a .docx name already matches the
            // .doc test.
            if (file.getName().contains(".txt")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_txt);
            }else if (file.getName().contains(".pdf")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_pdf);
            }else if (file.getName().contains(".doc") || file.getName().contains(".docx")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_doc);
            }else if (file.getName().contains(".xls") || file.getName().contains(".xlsx")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_xls);
            }else if (file.getName().contains(".ppt") || file.getName().contains(".pptx")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_ppt);
            }else if (file.getName().contains(".html")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_html);
            }else if (file.getName().contains(".xml")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_xml);
            }else if (file.getName().contains(".css")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_css);
            }else if (file.getName().contains(".psd")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_psd);
            }else if (file.getName().contains(".svg")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_svg);
            }else if (file.getName().contains(".zip")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_zip);
            }else if (file.getName().contains(".rar")) {
                viewHolder.thumbnail.setImageResource(R.drawable.ic_rar);
            }
            // Selection marker overlay
            viewHolder.alphaOverlay.setBackgroundResource(this.selectedStates.get(position) ? R.drawable.ic_select : 0);

            itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint({"SetTextI18n"})
                public void onClick(View v) {
                    // position is captured when the row is bound, so the click toggles whichever
                    // item this view showed at its last bind.
                    boolean isSelected = DocumentAdapter.this.selectedStates.get(position);
                    View alphaView = v.findViewById(R.id.view_alpha);
                    if (isSelected) {
                        alphaView.setBackgroundResource(0);
                    }
                    if (!isSelected) {
                        alphaView.setBackgroundResource(R.drawable.ic_select);
                    }
                    // The flipped state is stored after the overlay is changed, so the later count
                    // already includes this click.
                    DocumentAdapter.this.selectedStates.put(position, !isSelected);
                    if (DocumentAdapter.this.countSelected() > 0) {
                        // With three items selected the button reads "HIDE (3)", and it goes back
                        // to "HIDE" when the last selection is cleared.
                        Select_Document.this.hideButton.setText("HIDE (" + DocumentAdapter.this.getSelectedCount() + ")");
                    } else {
                        Select_Document.this.hideButton.setText("HIDE");
                    }
                }
            });
            return itemView;
        }
    }

    /**
     * Holds a row's child views so that getView does not call findViewById again when a view is
     * recycled.
     */
    public class ViewHolder {
        ImageView thumbnail;  View alphaOverlay; TextView nameText;
    }

}
