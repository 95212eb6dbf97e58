/*
 * Shows a bottom sheet about one or more videos chosen from MainActivity.videoFiles, whose
 * positions arrive in the 'arrayList' argument. With exactly one video, the rows show its display
 * name, data path, size and type 'Videos'. With any other count, they show content type 'Videos',
 * the combined size, the count and type 'Multiple'. Both branches query the external video URI
 * once per selected entry and sum the SIZE column before scaling it to kb, mb or gb. The branches
 * put the size in different views: the size row for one video, the relabelled path row for a
 * summary.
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
 * The caller must set arguments on the sheet, because newInstance attaches none and getArguments()
 * is read without a null check.
 */
public class VideosSummarySheet extends BottomSheetDialogFragment {

    TextView nameText, pathText, sizeText, resolutionText, modifiedText, dataTokenText,nameLabel, pathLabel, sizeLabel,
            resolutionLabel, modifiedLabel, dataTokenLabel;

    /**
     * Base URI for the per-video queries; each entry's id is appended as a path segment.
     */
    private final Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Positions into MainActivity.videoFiles; overwritten from the arguments in onCreateView.
     */
    List<Integer> ids = new ArrayList<>();

    public static VideosSummarySheet newInstance() {

        return new VideosSummarySheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        getArguments().getInt("id",0);
        // The 'arrayList' key must be present, because ids.size() is called on the result with no
        // null check.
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

        // Neither branch uses the modified or data-token rows, so both are hidden with GONE.
        modifiedLabel.setVisibility(View.GONE);
        dataTokenLabel.setVisibility(View.GONE);
        modifiedText.setVisibility(View.GONE);
        dataTokenText.setVisibility(View.GONE);

        SizeUnit kb = SizeUnit.KB;
        SizeUnit mb = SizeUnit.MB;
        SizeUnit gb = SizeUnit.GB;
        // Shared by both branches and reset for each onCreateView call.
        Double totalSize = 0.0;

        // A single video shows its own name and path, several videos show a summary
        if(ids.size() == 1) {

            // These defaults remain when the query returns no cursor or the reads fail before
            // assigning them.
            String displayName = "Unknown";
            String path = "Unknown";

            // In this branch the rows keep their usual meaning, except the resolution row, which
            // is labelled 'Type'.
            nameLabel.setText("Name :-       ");
            pathLabel.setText("Path :-          ");
            sizeLabel.setText("Size :-          ");
            resolutionLabel.setText("Type :-        ");

            // Runs exactly once, since this branch requires a single entry.
            for(int i = 0; i < ids.size(); i++) {

                // The entry's id is appended as the last segment of the external
                // video URI, addressing one row.
                String contentUriVideos = videosUri.toString() + "/" + MainActivity.videoFiles.get(ids.get(i)).getId();
                Cursor videosCursor = getActivity().getContentResolver().query(Uri.parse(contentUriVideos), null, null, null, null);
                if (videosCursor != null) {
                    try {
                        // The result of moveToFirst is ignored. On an empty cursor the first read
                        // throws, the outer catch of the row swallows it, and the defaults stay.
                        videosCursor.moveToFirst();
                        do {
                            try {
                                // The display name is shown in the name row.
                                displayName = videosCursor.getString(videosCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                                // This try is nested. A failure on DATA or SIZE keeps the display
                                // name already read, and because DATA is read first, a SIZE
                                // failure still keeps the path. A failure on DISPLAY_NAME skips
                                // all three reads.
                                try {
                                    path = videosCursor.getString(videosCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                    totalSize += videosCursor.getDouble(videosCursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                                }
                                catch (Exception e){

                                }
                            } catch (Exception e) {

                            }
                        } while (videosCursor.moveToNext());
                    } catch (Exception e) {

                    }
                    // Closed after both catches, so the cursor is released whether or not the
                    // reads succeeded.
                    videosCursor.close();
                }
            }
            // In this branch the size goes to sizeText, which is still labelled 'Size'. A kb
            // quotient of 1024 prints '1024kb'; 1025 goes on to the mb test, and so on up to gb.
            int ksize = (int) (totalSize / kb.bytes());
            if (ksize > 1024) {
                int msize = (int) (totalSize / mb.bytes());
                if (msize > 1024) {
                    int gsize = (int) (totalSize / gb.bytes());
                    sizeText.setText(gsize + "gb");
                } else
                    sizeText.setText(msize + "mb");
            } else
                sizeText.setText(ksize + "kb");
            // Set after the loop from the locals, so if the reads failed, 'Unknown' is shown.
            nameText.setText(displayName);
            pathText.setText(path);
            resolutionText.setText("Videos");

        }
        else {
            // Reached for an empty list as well as for two or more entries. An empty list shows
            // count 0 and '0kb'.
            nameLabel.setText("Content type :-");
            pathLabel.setText("Size :-             ");
            sizeLabel.setText("Count :-          ");
            resolutionLabel.setText("Type :-            ");

            // Same per-entry query as the single-video branch, but only SIZE is read.
            for (int i = 0; i < ids.size(); i++) {

                String contentUriVideos = videosUri.toString() + "/" + MainActivity.videoFiles.get(ids.get(i)).getId();
                Cursor videosCursor = getActivity().getContentResolver().query(Uri.parse(contentUriVideos), null, null, null, null);
                if (videosCursor != null) {
                    try {
                        videosCursor.moveToFirst();
                        // The result of moveToFirst is not checked. With no row, the read throws
                        // inside the body and is swallowed, adding 0 for that video.
                        do {
                            try {
                                totalSize += videosCursor.getDouble(videosCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                            } catch (Exception e) {

                            }
                        } while (videosCursor.moveToNext());
                    } catch (Exception e) {

                    }
                    // Closed after both catches, so every opened cursor is released.
                    videosCursor.close();
                }
            }
            // Here the total goes to pathText, because this branch relabelled the path row as
            // 'Size'. The truncating, threshold-at-1024 scaling is the same as in the single-video
            // branch.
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
            nameText.setText("Videos");
            // Shows the number of selected positions, including any whose query failed.
            sizeText.setText("" + ids.size());

            if(ids.size() == 1)
                resolutionText.setText("Single");
            else
                resolutionText.setText("Multiple");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only delegates to the superclass; both branches finish their work in onCreateView.
        super.onViewCreated(view, savedInstanceState);
    }

}
