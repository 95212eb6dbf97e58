/*
 * Shows a bottom sheet of details for audio entries picked from MainActivity.audioFiles, whose
 * positions arrive in the "arrayList" argument. Each position becomes a row URI under the
 * MediaStore audio collection and is queried through the activity's content resolver. With exactly
 * one position, the rows are relabelled to show song name, album, artist, file path and a size
 * read from the file on disk. Otherwise the sheet shows a fixed content type, the count and the
 * sum of the SIZE column. All work happens once, in onCreateView.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioInfoSheet extends BottomSheetDialogFragment{
    TextView nameValue;
    TextView pathValue;
    TextView sizeValue;
    TextView resolutionValue;
    TextView lmodifyValue;
    TextView dataTokenValue;
    /**
     * Positions into MainActivity.audioFiles, not MediaStore ids; replaced by the argument list
     * when the view is built.
     */
    List<Integer> selectedIds = new ArrayList<>();

    TextView nameLabel;
    TextView pathLabel;
    TextView sizeLabel;
    TextView resolutionLabel;
    TextView lmodifyLabel;
    TextView dataTokenLabel;

    private final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * Sets no arguments, so the caller must attach a bundle with an integer list under "arrayList"
     * before the sheet is shown, since onCreateView reads it without a null check.
     */
    public static AudioInfoSheet newInstance() {
        AudioInfoSheet f = new AudioInfoSheet();
        return f;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Double s = 0.0d;
        View v = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);

        getArguments().getInt("id", 0);
        selectedIds = getArguments().getIntegerArrayList("arrayList");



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


        SizeUnit kb = SizeUnit.KB;
        SizeUnit mb = SizeUnit.MB;
        SizeUnit gb = SizeUnit.GB;


        // Exactly one position gives the detail view; an empty list falls to the summary branch
        // and shows a count of 0 and "0kb".
        if(selectedIds.size()==1) {

            // Rows are reused: the path row shows the album, the size row the artist, the
            // resolution row the file path and the last-modified row the size; the data token row
            // keeps its layout text.
            nameLabel.setText("Song Name :-   ");
            pathLabel.setText("Album Name :- ");
            sizeLabel.setText("Artist Name :-   ");
            resolutionLabel.setText("File Path :-        ");
            lmodifyLabel.setText("Song Size :-      ");
            String name = null;
            String path_music = null;

            String album=null;
            String artist= null;


            for (int i = 0; i < selectedIds.size(); i++) {
                Uri metaUri = Uri.parse(audioUri.toString() + "/" + MainActivity.audioFiles.get(selectedIds.get(i)).getId());
                Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);
                if (cursor != null) {
                    try {
                        // An empty cursor makes the reads throw, the inner catch absorbs that, and
                        // moveToNext then ends the loop with the fields still null, so they show
                        // "Unknown"; if several rows came back, the last readable one would win.
                        cursor.moveToFirst();
                        while (true) {
                            // the first column that fails to read skips the rest of this row
                            try{ album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                artist =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                                path_music =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            }catch (Exception e){}

                            if (!cursor.moveToNext()) break;
                        }
                    }catch (Exception e){}
                    cursor.close();
                }
            }
            // The size comes from java.io.File.length on the MediaStore path, which is 0 when no
            // file exists there, rather than from the SIZE column.
            if(path_music!=null) {
                File file = new File(path_music);
                long length = file.length();
                Double a = s + length;
                s = a;
            }
            // The total is divided into SizeUnit KB units and truncated to int; only when that
            // count exceeds 1024 is MB tried, then GB in the same way. A total of exactly 1024 KB
            // units therefore prints "1024kb", while 1025 moves on to the MB test.
            if((int)(s/kb.bytes())>1024){    if((int)(s/mb.bytes())>1024){ lmodifyValue.setText((int)(s/gb.bytes()) +"gb");}else{  lmodifyValue.setText((int)(s/mb.bytes()) +"mb");}}else{
                lmodifyValue.setText((int)(s/kb.bytes()) +"kb");}

            if(name!=null) {
                nameValue.setText(name);
            }else{
                nameValue.setText("Unknown");
            }
            if(artist!=null) {
                sizeValue.setText((artist));
            }else{
                sizeValue.setText("Unknown");
            }
            if(album!=null) {
                pathValue.setText(album);
            }else{
                pathValue.setText("Unknown");
            }
            if(path_music!=null) {
                resolutionValue.setText(path_music);
            }else{
                resolutionValue.setText("Unknown");
            }
        }else  {

            // Summary mode hides the last two rows and reuses the first four as content type,
            // size, count and type.
            resolutionValue.setText("Multiple");
            lmodifyLabel.setVisibility(View.GONE);
            dataTokenLabel.setVisibility(View.GONE);
            lmodifyValue.setVisibility(View.GONE);
            dataTokenValue.setVisibility(View.GONE);


            nameLabel.setText("Content type :-");
            pathLabel.setText("Size :-             ");
            sizeLabel.setText("Count :-          ");
            resolutionLabel.setText("Type :-            ");




            // Only the SIZE column is read per entry; a failed read adds nothing, so an unreadable
            // entry counts toward the total as zero bytes.
            for (int i = 0; i < selectedIds.size(); i++) {
                Uri metaUri = Uri.parse(audioUri.toString() + "/" + MainActivity.audioFiles.get(selectedIds.get(i)).getId());
                Cursor cursor = getActivity().getContentResolver().query(metaUri, null, null, null, null);

                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        while (true) {
                            try{ s = s + cursor.getDouble(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                            }catch (Exception e){}
                            if (!cursor.moveToNext()) break;
                        }
                    }catch (Exception e){}
                    cursor.close();
                }
            }
                // Same KB, MB and GB thresholds as the single case, but the result goes in the
                // path row, which is labelled as the size here.
                if((int)(s/kb.bytes())>1024){
                if((int)(s/mb.bytes())>1024){

                    pathValue.setText((int)(s/gb.bytes()) +"gb");
                }else{
                    pathValue.setText((int)(s/mb.bytes()) +"mb");
                }}else{
                pathValue.setText((int)(s/kb.bytes()) +"kb");}

                nameValue.setText("Audios");

                sizeValue.setText(""+selectedIds.size());

            }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

}
