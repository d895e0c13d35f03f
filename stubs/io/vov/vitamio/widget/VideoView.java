// Replacement of the Vitamio native player library (io.vov.vitamio): a plain stand-in of its VideoView, a
// SurfaceView that hands the playing on to android.media.MediaPlayer (prepare, start, pause, seek, position,
// duration and the listeners); no decoding of its own.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private final MediaPlayer handle = new MediaPlayer();
    private android.media.MediaPlayer player;
    private boolean prepared;
    private boolean hasSurface;
    private int videoQuality;
    private long seekWhenPrepared;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnCompletionListener onCompletion;
    private MediaPlayer.OnSeekCompleteListener onSeekComplete;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnBufferingUpdateListener onBuffering;
    private MediaPlayer.OnInfoListener onInfo;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        final android.media.MediaPlayer mp = new android.media.MediaPlayer();
        player = mp;
        seekWhenPrepared = 0;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(handle);
            if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
        });
        mp.setOnCompletionListener(p -> {
            if (onCompletion != null) onCompletion.onCompletion(handle);
        });
        mp.setOnSeekCompleteListener(p -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(handle);
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (onBuffering != null) onBuffering.onBufferingUpdate(handle, percent);
        });
        mp.setOnInfoListener((p, what, extra) -> onInfo != null && onInfo.onInfo(handle, what, extra));
        mp.setOnErrorListener((p, what, extra) -> error(what, extra));
        try {
            mp.setDataSource(getContext(), uri);
            if (hasSurface) mp.setDisplay(getHolder());
            mp.prepareAsync();
        } catch (Exception e) {
            error(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean error(int what, int extra) {
        prepared = false;
        return onError != null && onError.onError(handle, what, extra);
    }

    public void setVideoQuality(int quality) {
        videoQuality = quality;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(long msec) {
        if (prepared) player.seekTo((int) msec);
        seekWhenPrepared = prepared ? 0 : msec;
    }

    public void start() {
        if (prepared) player.start();
    }

    public void pause() {
        if (isPlaying()) player.pause();
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        if (player != null) player.setDisplay(null);
    }
}
