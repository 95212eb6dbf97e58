/*
 * Stand-in for AudioWife (nl.changer.audiowife.AudioWife; not served here): one shared player
 * that plays a Uri through android.media.MediaPlayer. The play and pause views start and pause
 * it and swap visibility; the seek bar follows playback (every 100 ms) and seeks when let go.
 */
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

/**
 * This stub wires only the play view, the pause view and the seek bar. Unlike the library, it has
 * no setRuntimeView or setTotalTimeView, so no elapsed or total time text is ever shown.
 */
public class AudioWife {

    private static final String TAG = "AudioWife";
    private static final long UPDATE_MS = 100L;

    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private View playView;
    private View pauseView;
    private SeekBar seekBar;

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (player != null && seekBar != null) {
                seekBar.setProgress(player.getCurrentPosition());
                if (player.isPlaying()) {
                    handler.postDelayed(this, UPDATE_MS);
                }
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    /** Prepares a new player for uri, releasing the one before. */
    public AudioWife init(Context context, Uri uri) {
        release();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, uri);
            mp.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + uri, e);
            mp.release();
            return this;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                handler.removeCallbacks(progressUpdate);
                if (seekBar != null) {
                    seekBar.setProgress(seekBar.getMax());
                }
                showPlaying(false);
            }
        });
        player = mp;
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        showPlaying(isPlaying());
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        showPlaying(isPlaying());
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        if (player != null) {
            bar.setMax(player.getDuration());
            bar.setProgress(player.getCurrentPosition());
        }
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                if (player != null) {
                    player.seekTo(s.getProgress());
                }
            }
        });
        return this;
    }

    public void play() {
        if (player == null) {
            return;
        }
        player.start();
        showPlaying(true);
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    private void pause() {
        if (player == null) {
            return;
        }
        player.pause();
        handler.removeCallbacks(progressUpdate);
        showPlaying(false);
    }

    /** Stops playback and frees the player and the views. */
    public void release() {
        handler.removeCallbacks(progressUpdate);
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        playView = null;
        pauseView = null;
        seekBar = null;
    }

    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void showPlaying(boolean playing) {
        if (playView != null) {
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}
