/*
 * Shows a full-screen dialog that plays one audio track with the AudioWife player and wires up its
 * play, pause and seek views. The "id_or_path" argument picks the source. For a MediaStore id, the
 * dialog loads album art through the image loader and reads the display name from the content
 * resolver; otherwise it takes the "path" and "name" arguments as given. Both branches end in a
 * single AudioWife init-and-play call, and onDismiss releases the shared player instance.
 */
package com.example.ashish.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.Viewer.Image_Viewer.RoundRectCornerImageView;

public class AudioPlayerDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener
{

    /**
     * The image loader singleton, fetched once in the constructor and used only for the album art
     * thumbnail.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Base content uri for external audio; track and album-art uris are built by appending to its
     * string form.
     */
    Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    Dialog dialog;
    Context context;
    int sourceType;

    public AudioPlayerDialog()
    {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        context = getContext();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.audio_viewer_dialog);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);


        // The audio thumbnail is shown while loading, for an empty uri and on failure. RGB_565
        // uses 2 bytes per pixel instead of ARGB_8888's 4.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.thumb_audio)
                .showImageForEmptyUri(R.drawable.thumb_audio)
                .showImageOnFail(R.drawable.thumb_audio).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();


        String uri;
        ImageView play_btn;
        ImageView pause_btn;
        SeekBar seekBar;
        // Bundle.getInt returns 0 when the key is absent, so a missing argument selects the
        // media-store branch.
        sourceType = getArguments().getInt("id_or_path");

        // 0 means the song is given by its media store id, otherwise by its file path
        if (sourceType == 0)
        {
            Long songId = getArguments().getLong(MediaStore.Audio.AudioColumns._ID);

            // For songId 42 this yields the media audio uri followed by "/42/albumart".
            uri = mediaUri.toString()
                    + "/" + songId + "/albumart";

            RoundRectCornerImageView song_thumb = (RoundRectCornerImageView) dialog.findViewById(R.id.song_thumb);

            try
            {
                // Universal Image Loader throws IllegalStateException when it has not been
                // configured; in that case the default audio thumbnail is shown instead.
                imageLoader.displayImage(uri, song_thumb, options);
            }
            catch (IllegalStateException e)
            {
                song_thumb.setImageResource(R.drawable.thumb_audio);
            }
            // From here on, uri is the track's own uri, for example ".../42". It serves both
            // the name lookup below and playback at the end.
            uri = mediaUri.toString()
                    + "/" + songId;
            // Kept as "Unknown" if reading the DISPLAY_NAME column throws.
            String name = "Unknown";

            Cursor cursor = getActivity().getContentResolver()
                    .query(Uri.parse(uri), null, null, null, null);
            // The loop reads DISPLAY_NAME from each row and keeps the last value read
            // successfully; a single-track uri gives one row.
            cursor.moveToFirst();
            do
            {
                try
                {
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                }
                catch (Exception e)
                {

                }
            }
            while (cursor.moveToNext());
            cursor.close();

            TextView song_name = (TextView) dialog.findViewById(R.id.song_name);

            song_name.setText(name);
            song_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            play_btn = (ImageView) dialog.findViewById(R.id.play_btn);
            pause_btn = (ImageView) dialog.findViewById(R.id.pause_btn);

            seekBar = (SeekBar) dialog.findViewById(R.id.seekbar);

            // The tint-list setters exist only from API 21, so older devices keep the default seek
            // bar colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                seekBar.setProgressTintList((ColorStateList.valueOf(MainActivity.primaryColor)));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(MainActivity.primaryColor));
                seekBar.setThumbTintList(ColorStateList.valueOf(MainActivity.primaryColor));
            }
        }
        else
        {
            // In the path branch no album art is loaded, so the thumbnail keeps whatever the
            // layout sets.
            String audioPath = getArguments().getString("path");
            String audioName = getArguments().getString("name");
            TextView songNameAudio = (TextView) dialog.findViewById(R.id.song_name);
            songNameAudio.setText(audioName);
            songNameAudio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            play_btn = (ImageView) dialog.findViewById(R.id.play_btn);
            pause_btn = (ImageView) dialog.findViewById(R.id.pause_btn);
            seekBar = (SeekBar) dialog.findViewById(R.id.seekbar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                seekBar.setProgressTintList((ColorStateList.valueOf(MainActivity.primaryColor)));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(MainActivity.primaryColor));
                seekBar.setThumbTintList(ColorStateList.valueOf(MainActivity.primaryColor));
            }

            uri = audioPath;
        }
        // Both branches must leave uri, play_btn, pause_btn and seekBar set, because this
        // chained call uses all four.
        nl.changer.audiowife.AudioWife.getInstance().init(getContext(),
                Uri.parse(uri))
                .setPlayView(play_btn)
                .setPauseView(pause_btn)
                .setSeekBar(seekBar).play();
        ((TextView) dialog.findViewById(R.id.manager_text)).setTextColor(MainActivity.primaryColor);
        // The dialog is shown here as well as returned to the fragment.
        dialog.show();
        return dialog;
    }


    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Frees the shared AudioWife player when the dialog goes away, so playback does not
        // outlive it.
        nl.changer.audiowife.AudioWife.getInstance().release();

    }
}
