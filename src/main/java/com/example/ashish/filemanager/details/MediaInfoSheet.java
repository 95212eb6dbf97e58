/*
 * Shows a bottom sheet of details for documents, archives or APKs chosen from
 * MainActivity.documentFiles, archiveFiles or apkFiles. The "id" argument selects the type, 3, 4
 * or 5, which picks both the list and the typeNames label, while "arrayList" holds positions into
 * that list. Each position becomes a row URI under the external MediaStore Files collection and is
 * queried through the activity's content resolver. One selection fills name, path, size and
 * last-modified date; several fill content type, count, total size and "Multiple". Types 0 to 2
 * run no query, so only labels, the count and a zero size change.
 */
package com.example.ashish.filemanager.details;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.filesize.util.unit.SizeUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaInfoSheet extends BottomSheetDialogFragment {
    TextView nameValue;
    TextView pathValue;
    TextView sizeValue;
    TextView resolutionValue;
    TextView lmodifyValue;
    TextView dataTokenValue;
    List<Integer> selectedIds = new ArrayList<>();
    /**
     * Indexed by the "id" argument, so the entries must stay in this order; the list is filled in
     * onCreateView.
     */
    List<String> typeNames = new ArrayList<>();


    TextView nameLabel;
    TextView pathLabel;
    TextView sizeLabel;
    TextView resolutionLabel;
    TextView lmodifyLabel;
    TextView dataTokenLabel;

    /**
     * Row URIs are formed by appending "/" and a file's id to this collection URI.
     */
    private final Uri mediaUri = MediaStore.Files.getContentUri("external");

    /**
     * No arguments are set here; the caller must supply "id" and an "arrayList" integer list
     * before showing, since onCreateView reads them without null checks.
     */
    public static MediaInfoSheet newInstance() {
        MediaInfoSheet f = new MediaInfoSheet();

        return f;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Running byte total shared by whichever branch runs.
        Double s = 0.0d;
        View v = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);

        // Defaults to 0 when absent, which matches no query branch, so nothing is queried.
        int selectedType = getArguments().getInt("id", 0);
        selectedIds = getArguments().getIntegerArrayList("arrayList");

        // Summary mode shows typeNames.get(selectedType), so the type must be 0 to 5 there or get
        // throws.
        typeNames.add(" Images");
        typeNames.add(" Audio");
        typeNames.add(" Video");
        typeNames.add(" Document");
        typeNames.add("Archive");
        typeNames.add("Apk");


        nameValue = (TextView) v.findViewById(R.id.name_text);
        pathValue = (TextView) v.findViewById(R.id.path_text);
        sizeValue = (TextView) v.findViewById(R.id.size_text);
        resolutionValue = (TextView) v.findViewById(R.id.resolution_text);
        lmodifyValue = (TextView) v.findViewById(R.id.lmodify_text);
        dataTokenValue = (TextView) v.findViewById(R.id.data_token_text);

        nameLabel = (TextView) v.findViewById(R.id.name);
        pathLabel = (TextView) v.findViewById(R.id.path);
        sizeLabel = (TextView) v.findViewById(R.id.size);
        resolutionLabel = (TextView) v.findViewById(R.id.resolution);
        lmodifyLabel = (TextView) v.findViewById(R.id.lmodify);
        dataTokenLabel = (TextView) v.findViewById(R.id.data_token);

        nameValue.setTypeface(MainActivity.typeface);
        pathValue.setTypeface(MainActivity.typeface);
        sizeValue.setTypeface(MainActivity.typeface);
        resolutionValue.setTypeface(MainActivity.typeface);
        lmodifyValue.setTypeface(MainActivity.typeface);
        dataTokenValue.setTypeface(MainActivity.typeface);

        nameLabel.setTypeface(MainActivity.typeface);
        pathLabel.setTypeface(MainActivity.typeface);
        sizeLabel.setTypeface(MainActivity.typeface);
        resolutionLabel.setTypeface(MainActivity.typeface);
        lmodifyLabel.setTypeface(MainActivity.typeface);
        dataTokenLabel.setTypeface(MainActivity.typeface);

        // The last-modified and data-token rows are hidden in both modes; the date is shown in the
        // resolution row instead, whose label is set to "Last modified" below.
        lmodifyLabel.setVisibility(View.GONE);
        dataTokenLabel.setVisibility(View.GONE);
        lmodifyValue.setVisibility(View.GONE);
        dataTokenValue.setVisibility(View.GONE);

        SizeUnit kb = SizeUnit.KB;
        SizeUnit mb = SizeUnit.MB;
        SizeUnit gb = SizeUnit.GB;

        // Exactly one position gives the detail view; an empty list falls to the summary branch
        // with a count of 0.
        if (selectedIds.size() == 1) {

            nameLabel.setText("Name :-             ");
            pathLabel.setText("Path  :-              ");
            sizeLabel.setText("Size  :-              ");
            resolutionLabel.setText("Last modified :-      ");
            // Only types 3, 4 and 5 have query branches; any other type leaves the values with
            // their layout text and the size at "0kb".
            if (selectedType == 3) {

                for (int i = 0; i < selectedIds.size(); i++) {
                    // The position indexes MainActivity.documentFiles, and that entry's getId()
                    // becomes the last URI segment.
                    Uri metaUri = Uri.parse(mediaUri.toString() + "/" + MainActivity.documentFiles.get(selectedIds.get(i)).getId());
                    Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            while (true) {
                                try {
                                    // Size is added before the text fields, so a failure reading
                                    // TITLE, DATA or the date still keeps the size but skips every
                                    // later field of that row.
                                    s = s + cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));

                                    nameValue.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
                                    pathValue.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));

                                    // DATE_MODIFIED is in seconds since the epoch, so it is turned
                                    // into milliseconds and truncated to a long for Date.
                                    double milliSeconds = cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
                                    Date resultdate = new Date((long) milliSeconds);
                                    // The pattern uses hh, a 12-hour clock with no AM/PM marker,
                                    // and the default locale and time zone.
                                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy ,hh:mm:ss");
                                    String formattedDate = sdf.format(resultdate);
                                    resolutionValue.setText(formattedDate);
                                } catch (Exception e) {
                                }
                                // An empty cursor makes the first read throw, the inner catch
                                // absorbs it, and moveToNext ends the loop, leaving the layout
                                // text in place.
                                if (!cursor.moveToNext()) break;
                            }
                        } catch (Exception e) {
                        }
                        // Closed outside the try so the cursor is released even when reading
                        // throws.
                        cursor.close();
                    }
                }
            }

            if (selectedType == 4) {

                for (int i = 0; i < selectedIds.size(); i++) {
                    // Same steps as the document branch, with positions indexing
                    // MainActivity.archiveFiles.
                    Uri metaUri = Uri.parse(mediaUri.toString() + "/" + MainActivity.archiveFiles.get(selectedIds.get(i)).getId());
                    Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            while (true) {
                                try {
                                    s = s + cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                                    nameValue.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
                                    pathValue.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));

                                    double milliSeconds = cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
                                    Date resultdate = new Date((long) milliSeconds);
                                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy ,hh:mm:ss");
                                    String formattedDate = sdf.format(resultdate);
                                    resolutionValue.setText(formattedDate);

                                } catch (Exception e) {
                                }
                                if (!cursor.moveToNext()) break;
                            }
                        } catch (Exception e) {
                        }
                        cursor.close();
                    }
                }
            }
            if (selectedType == 5) {

                for (int i = 0; i < selectedIds.size(); i++) {
                    // Same steps again, with positions indexing MainActivity.apkFiles.
                    Uri metaUri = Uri.parse(mediaUri.toString() + "/" + MainActivity.apkFiles.get(selectedIds.get(i)).getId());
                    Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            while (true) {
                                try {
                                    s = s + cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                                    nameValue.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
                                    pathValue.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));

                                    double milliSeconds = cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
                                    Date resultdate = new Date((long) milliSeconds);
                                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy ,hh:mm:ss");
                                    String formattedDate = sdf.format(resultdate);
                                    resolutionValue.setText(formattedDate);

                                } catch (Exception e) {
                                }
                                if (!cursor.moveToNext()) break;
                            }
                        } catch (Exception e) {
                        }
                        cursor.close();
                    }
                }
            }
            // The total is divided into SizeUnit KB units and truncated to int; MB is tried only
            // if that count exceeds 1024, and GB only if the MB count does too. Exactly 1024 KB
            // units prints "1024kb", while 1025 moves on to the MB test.
            if((int)(s/kb.bytes())>1024){    if((int)(s/mb.bytes())>1024){ sizeValue.setText((int)(s/gb.bytes()) +"gb");}else{  sizeValue.setText((int)(s/mb.bytes()) +"mb");}}else{
                sizeValue.setText((int)(s/kb.bytes()) +"kb");}
        } else {


            // The rows are reused: the name row shows the content type, the path row the total
            // size, the size row the count and the resolution row the type.
            nameLabel.setText("Content type :-");
            pathLabel.setText("Size :-             ");
            sizeLabel.setText("Count :-          ");
            resolutionLabel.setText("Type :-            ");


            // For example, type 4 shows "Archive" and type 3 shows " Document" with its leading
            // space.
            nameValue.setText(typeNames.get(selectedType));
            // Counts selected positions, including any whose query returned no row.
            sizeValue.setText("" + selectedIds.size());


            // Summary mode reads only the SIZE column; an unreadable size adds nothing to the
            // total.
            if (selectedType == 3) {

                for (int i = 0; i < selectedIds.size(); i++) {
                    Uri metaUri = Uri.parse(mediaUri.toString() + "/" + MainActivity.documentFiles.get(selectedIds.get(i)).getId());
                    Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            while (true) {
                                try {
                                    s = s + cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                                } catch (Exception e) {
                                }
                                if (!cursor.moveToNext()) break;
                            }
                        } catch (Exception e) {
                        }
                        cursor.close();
                    }
                }
            }
            if (selectedType == 4) {

                for (int i = 0; i < selectedIds.size(); i++) {
                    Uri metaUri = Uri.parse(mediaUri.toString() + "/" + MainActivity.archiveFiles.get(selectedIds.get(i)).getId());
                    Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            while (true) {
                                try {
                                    s = s + cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                                } catch (Exception e) {
                                }
                                if (!cursor.moveToNext()) break;
                            }
                        } catch (Exception e) {
                        }
                        cursor.close();

                    }
                }
            }
            // The APK branch also writes path and date into pathValue and resolutionValue per row,
            // but both are replaced after the loops by the total size and "Multiple".
            if (selectedType == 5) {

                for (int i = 0; i < selectedIds.size(); i++) {
                    Uri metaUri = Uri.parse(mediaUri.toString() + "/" + MainActivity.apkFiles.get(selectedIds.get(i)).getId());
                    Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            while (true) {
                                try {
                                    s = s + cursor.getDouble(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                                    pathValue.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));

                                    double milliSeconds = cursor.getDouble(cursor.getColumnIndex("datetaken"));
                                    Date resultdate = new Date((long) milliSeconds);
                                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy ,hh:mm:ss");
                                    String formattedDate = sdf.format(resultdate);
                                    resolutionValue.setText(formattedDate);

                                } catch (Exception e) {
                                }
                                if (!cursor.moveToNext()) break;
                            }
                        } catch (Exception e) {
                        }
                        cursor.close();
                    }
                }
            }
            // Same thresholds as the single case, but the text goes to the path row, labelled as
            // the size in this mode.
            if((int)(s/kb.bytes())>1024){
                if((int)(s/mb.bytes())>1024){

                pathValue.setText((int)(s/gb.bytes()) +"gb");
                }else{
                    pathValue.setText((int)(s/mb.bytes()) +"mb");
                }}else{
                pathValue.setText((int)(s/kb.bytes()) +"kb");}
            // Set last, so it overrides any date the APK loop wrote into this row.
            resolutionValue.setText("Multiple");
        }


        return v;
    }
}
