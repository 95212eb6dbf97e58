/*
 * Shows a bottom sheet summarising a selection of entries from MainActivity.recentFiles: the
 * count, their combined size, and the fixed values 'All' and 'Multiple'. onCreateView reads the
 * selection from the 'arrayList' argument and binds the twelve TextViews of the shared
 * fragment_bottom_sheet layout. It hides the modified and data-token rows, then runs one
 * content-resolver query per selected entry against the external files URI and sums the SIZE
 * column. The total is scaled to kb, mb or gb and written into the row whose label now reads
 * 'Size'.
 */
package com.example.ashish.filemanager.details;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The caller must set arguments on the sheet, because newInstance attaches none and onCreateView
 * reads getArguments() without a null check.
 */
public class FilesSummarySheet extends BottomSheetDialogFragment {

    /**
     * Value views and their label views. The labels are rewritten in onCreateView, so a row's
     * meaning differs from its view id: the path row shows size, the size row shows count and the
     * resolution row shows type.
     */
    TextView nameText, pathText, sizeText, resolutionText, modifiedText, dataTokenText,nameLabel, pathLabel, sizeLabel,
            resolutionLabel, modifiedLabel, dataTokenLabel;
    /**
     * Positions into MainActivity.recentFiles, not media ids; replaced by the argument list in
     * onCreateView.
     */
    List<Integer> ids = new ArrayList<>();
    /**
     * Base URI for the external volume's files table; a row id is appended to it for each query.
     */
    private final Uri filesUri = MediaStore.Files.getContentUri("external");

    public static FilesSummarySheet newInstance(){

        return new FilesSummarySheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        getArguments().getInt("id",0);
        // The list is not null-checked, so the 'arrayList' key must be present. An empty list
        // gives count 0 and size '0kb', because totalSize stays 0.0.
        ids = getArguments().getIntegerArrayList("arrayList");
        nameText = (TextView) view.findViewById(R.id.name_text);
        pathText = (TextView) view.findViewById(R.id.path_text);
        sizeText = (TextView) view.findViewById(R.id.size_text);
        resolutionText = (TextView) view.findViewById(R.id.resolution_text);
        modifiedText = (TextView) view.findViewById(R.id.lmodify_text);
        dataTokenText = (TextView) view.findViewById(R.id.data_token_text);

        nameLabel = (TextView) view.findViewById(R.id.name);
        pathLabel = (TextView) view.findViewById(R.id.path);
        sizeLabel = (TextView) view.findViewById(R.id.size);
        resolutionLabel = (TextView) view.findViewById(R.id.resolution);
        modifiedLabel = (TextView) view.findViewById(R.id.lmodify);
        dataTokenLabel = (TextView) view.findViewById(R.id.data_token);

        nameText.setTypeface(MainActivity.typeface);
        pathText.setTypeface(MainActivity.typeface);
        sizeText.setTypeface(MainActivity.typeface);
        resolutionText.setTypeface(MainActivity.typeface);
        modifiedText.setTypeface(MainActivity.typeface);
        dataTokenText.setTypeface(MainActivity.typeface);
        nameLabel.setTypeface(MainActivity.typeface);
        pathLabel.setTypeface(MainActivity.typeface);
        sizeLabel.setTypeface(MainActivity.typeface);
        resolutionLabel.setTypeface(MainActivity.typeface);
        modifiedLabel.setTypeface(MainActivity.typeface);
        dataTokenLabel.setTypeface(MainActivity.typeface);

        // A summary uses only the name, path, size and resolution rows; GONE removes the other two
        // from the layout so they take no space.
        modifiedLabel.setVisibility(View.GONE);
        dataTokenLabel.setVisibility(View.GONE);
        modifiedText.setVisibility(View.GONE);
        dataTokenText.setVisibility(View.GONE);

        SizeUnit kb = SizeUnit.KB;
        SizeUnit mb = SizeUnit.MB;
        SizeUnit gb = SizeUnit.GB;
        Double totalSize = 0.0;

        // These labels match the setText calls that follow: the path row receives the total size
        // and the size row receives the count.
        nameLabel.setText("Content type :-");
        pathLabel.setText("Size :-             ");
        sizeLabel.setText("Count :-          ");
        resolutionLabel.setText("Type :-            ");
        nameText.setText("All");
        sizeText.setText(""+ids.size());

        for(int i = 0;i < ids.size();i++) {

            // The entry's id is appended as the last segment of the files URI,
            // addressing one row per query.
            String contentUriFiles = filesUri.toString() + "/" + MainActivity.recentFiles.get(ids.get(i)).getId();
            Cursor filesCursor = getActivity().getContentResolver().query(Uri.parse(contentUriFiles), null, null, null, null);
            if (filesCursor != null) {
                try {
                    // The result of moveToFirst is not checked. On an empty cursor the do body
                    // still runs once, the read throws and the inner catch drops it, so that entry
                    // adds 0.
                    filesCursor.moveToFirst();
                    do {
                        try {
                            // If the column is absent, getColumnIndex returns -1 and the read
                            // throws. The catch skips only that row and keeps the running total.
                            totalSize += filesCursor.getDouble(filesCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                        } catch (Exception e) {

                        }
                    } while (filesCursor.moveToNext());
                } catch (Exception e) {

                }
                // This call comes after both catch blocks, so the cursor is released even when a
                // read failed.
                filesCursor.close();
            }
        }
        // Each unit test uses the truncated quotient, so the unit moves up only when the value
        // exceeds 1024 of the smaller one. For example, ksize 1024 prints '1024kb', while 1025
        // goes on to the mb test. Fractions are cut off, not rounded.
        int ksize = (int) (totalSize / kb.bytes());
        if (ksize > 1024) {
            int msize = (int) (totalSize / mb.bytes());
            if (msize > 1024) {
                int gsize = (int) (totalSize / gb.bytes());
                pathText.setText(gsize + "gb");
            } else
                pathText.setText(msize + "mb");
        } else
            pathText.setText(ksize + "kb");

        resolutionText.setText("Multiple");
        return view;
    }

    /**
     * Only delegates to the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
