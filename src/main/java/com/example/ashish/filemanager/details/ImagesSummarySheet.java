/*
 * Shows a bottom sheet summarising a selection of images: content type 'Images', the number
 * selected, their combined size and type 'Multiple'. onCreateView takes the 'arrayList' argument
 * as positions into MainActivity.imageFiles. It issues one single-row query per position against
 * the external images URI and sums the SIZE column. The total is then scaled to kb, mb or gb. The
 * layout's rows are relabelled for a summary, and the modified and data-token rows are hidden.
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
 * The caller must set arguments on the sheet, because newInstance passes none and onCreateView
 * dereferences getArguments() directly.
 */
public class ImagesSummarySheet extends BottomSheetDialogFragment {

    TextView nameText, pathText, sizeText, resolutionText, modifiedText, dataTokenText,nameLabel, pathLabel, sizeLabel,
            resolutionLabel, modifiedLabel, dataTokenLabel;
    /**
     * Positions into MainActivity.imageFiles, not media ids; overwritten from the arguments before
     * use.
     */
    List<Integer> ids = new ArrayList<>();
    private final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static ImagesSummarySheet newInstance(){

        return new ImagesSummarySheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        getArguments().getInt("id",0);
        // The 'arrayList' key must be present, since the list is used without a null check. An
        // empty list shows count 0 and '0kb'.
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

        // A summary needs only four rows; GONE hides the modified and data-token rows without
        // leaving space.
        modifiedLabel.setVisibility(View.GONE);
        modifiedText.setVisibility(View.GONE);
        dataTokenLabel.setVisibility(View.GONE);
        dataTokenText.setVisibility(View.GONE);

        SizeUnit kb = SizeUnit.KB;
        SizeUnit mb = SizeUnit.MB;
        SizeUnit gb = SizeUnit.GB;
        Double totalSize = 0.0;

        // The path row now carries the total size, the size row the count and the resolution row
        // the type, matching the values set after the loop.
        nameLabel.setText("Content type :-");
        pathLabel.setText("Size :-             ");
        sizeLabel.setText("Count :-          ");
        resolutionLabel.setText("Type :-            ");

        for(int i = 0;i < ids.size();i++) {

            // The entry's id becomes the last segment of the images content URI, so
            // each query targets one row.
            String contentUriImages = imagesUri.toString() + "/" + MainActivity.imageFiles.get(ids.get(i)).getId();
            Cursor imagesCursor = getActivity().getContentResolver().query(Uri.parse(contentUriImages), null, null, null, null);
            if (imagesCursor != null) {
                try {
                    // The result of moveToFirst is ignored. With no row, the read inside the do
                    // body throws and is swallowed, so that image adds 0.
                    imagesCursor.moveToFirst();
                    do {
                        try {
                            // A read that fails for one row is skipped; the sum of the other
                            // images is kept.
                            totalSize += imagesCursor.getDouble(imagesCursor.getColumnIndex(MediaStore.Images.Media.SIZE));

                        } catch (Exception e) {

                        }
                    } while (imagesCursor.moveToNext());
                } catch (Exception e) {

                }
                // Closed after both catch blocks, so a failed read still releases the cursor.
                imagesCursor.close();
            }
        }
        // Unit choice uses the truncated quotient. The text switches to mb only above 1024 kb and
        // to gb only above 1024 mb, and exactly 1024 stays in the smaller unit. Values are
        // truncated, not rounded.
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
        nameText.setText("Images");
        // The count is the number of selected positions, not the number of rows that were read, so
        // an entry whose query failed is still counted.
        sizeText.setText(""+ids.size());
        resolutionText.setText("Multiple");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only delegates to the superclass; all view work is done in onCreateView.
        super.onViewCreated(view, savedInstanceState);
    }


}
