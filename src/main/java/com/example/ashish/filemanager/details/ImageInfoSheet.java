/*
 * Fills a bottom sheet with the details of one image, taken either from the media store or
 * straight from the file system. onCreateView reads three arguments: 'id', 'path' and 'idOrPath',
 * and idOrPath selects the source. In the media-store case, a single-row query on the external
 * images URI supplies the title, data path, size, width by height and date taken. In the file
 * case, java.io.File supplies the name, absolute path, length and last-modified time, but no
 * resolution. Rows that neither branch fills keep their layout text.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The caller must set arguments on the sheet, because newInstance passes none and getArguments()
 * is read without a null check.
 */
public class ImageInfoSheet extends BottomSheetDialogFragment {
    
    TextView nameText, pathText, sizeText, resolutionText, modifiedText, dataTokenText,nameLabel, pathLabel, sizeLabel,
    resolutionLabel, modifiedLabel, dataTokenLabel;
    /**
     * Base for the single-image query; the id argument becomes its last path segment.
     */
    private final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static ImageInfoSheet newInstance(){
    
        return new ImageInfoSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        // Missing keys fall back to 0 for both 'id' and 'idOrPath', so an empty bundle takes the
        // media-store branch with id 0.
        int id = getArguments().getInt("id",0);
        // May be null; the file branch runs only when it is not.
        String path = getArguments().getString("path");
        int idOrPath = getArguments().getInt("idOrPath",0);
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
        // Only the modified row gets a label here. The data-token label keeps its layout text,
        // although its value row may receive the raw date below.
        nameLabel.setText("Name :-             ");
        pathLabel.setText("Path :-               ");
        sizeLabel.setText("Size  :-                 ");
        resolutionLabel.setText("Resolution   :-              ");
        modifiedLabel.setText("Modified date :-   ");

        SizeUnit kb = SizeUnit.KB;
        SizeUnit mb = SizeUnit.MB;
        SizeUnit gb = SizeUnit.GB;

        // 0 means the image is looked up by its media id, otherwise by its file path
        if(idOrPath == 0) {

            String contentUriImages = imagesUri.toString() + "/" + id;
            Cursor imagesCursor = getActivity().getContentResolver().query(Uri.parse(contentUriImages), null, null, null, null);
            if (imagesCursor != null) {
                try {
                    // The result of moveToFirst is ignored. On an empty cursor the first read
                    // throws, the inner catch swallows it, and the value rows stay unfilled.
                    imagesCursor.moveToFirst();
                    do {
                        // All rows are filled inside one try, so a failure partway stops the rest.
                        // For example, if the WIDTH read throws, the name, path and size are
                        // already shown, but the resolution and both date rows are not.
                        try {
                            nameText.setText(imagesCursor.getString(imagesCursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
                            pathText.setText(imagesCursor.getString(imagesCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                            Double size = imagesCursor.getDouble(imagesCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                            // The size is shown in the smallest unit whose truncated value is at
                            // most 1024. A kb quotient of 1024 stays '1024kb'; 1025 moves on to
                            // the mb test.
                            int ksize = (int) (size / kb.bytes());
                            if (ksize > 1024) {
                                int msize = (int) (size / mb.bytes());
                                if (msize > 1024) {
                                    int gsize = (int) (size / gb.bytes());
                                    sizeText.setText(gsize + "gb");
                                } else
                                    sizeText.setText(msize + "mb");
                            } else
                                sizeText.setText(ksize + "kb");

                            // Both dimensions are read as strings and joined with ' x ', so widths
                            // and heights of 1920 and 1080 give '1920 x 1080'.
                            resolutionText.setText(imagesCursor.getString(imagesCursor.getColumnIndex(MediaStore.Images.Media.WIDTH)) + " " +
                                    "x" + " " + imagesCursor.getString(imagesCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));

                            // DATE_TAKEN is read as a double and cast to long for Date, which
                            // expects milliseconds since the epoch; any fraction is dropped.
                            double date = imagesCursor.getDouble(imagesCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                            Date takenDate = new Date((long) date);
                            // SimpleDateFormat uses the device's default locale and time zone. hh
                            // is the 12-hour clock, and the pattern has no am/pm field.
                            String strDate = new SimpleDateFormat("EEE, MMM d, yyyy ,hh:mm:ss").format(takenDate);
                            modifiedText.setText(strDate);
                            // The same DATE_TAKEN column goes to the data-token row unformatted.
                            dataTokenText.setText(imagesCursor.getString(imagesCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                        } catch (Exception e) {

                        }
                    } while (imagesCursor.moveToNext());
                } catch (Exception e) {

                }
                // This call comes after both catches, so the cursor is closed even when a read
                // failed.
                imagesCursor.close();
            }
        }
        else if(path!=null){

            // This branch runs only when idOrPath is non-zero and path is non-null. With a
            // non-zero idOrPath and a null path, no branch runs and the value rows keep their
            // layout text.
            File file = new File(path);
            nameText.setText(file.getName());
            pathText.setText(file.getAbsolutePath());
            // File.length() and lastModified() return 0 for a file that does not exist. A bad path
            // therefore shows '0kb' and the epoch as the date instead of throwing.
            int ksize = (int) (file.length() / kb.bytes());
            if (ksize > 1024) {
                int msize = (int) (file.length() / mb.bytes());
                if (msize > 1024) {
                    int gsize = (int) (file.length() / gb.bytes());
                    sizeText.setText(gsize + "gb");
                } else
                    sizeText.setText(msize + "mb");
            } else
                sizeText.setText(ksize + "kb");

            Date date = new Date(file.lastModified());
            String strDate = new SimpleDateFormat("EEE, MMM d, yyyy ,hh:mm:ss").format(date);
            // File metadata carries no image dimensions, so the resolution row gets a fixed
            // message.
            resolutionText.setText("can't get resolution");
            modifiedText.setText(strDate);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only delegates to the superclass; onCreateView has already filled every row.
        super.onViewCreated(view, savedInstanceState);
    }


}
