/*
 * A FrameLayout holding one IjkMediaPlayer at a time: setVideoURI releases the old player, makes a
 * new one, wires the listeners and prepares it asynchronously. mTargetPlaying records whether
 * playback is wanted. start and pause set it, the prepared callback starts the player when it is
 * set, and an error or stopPlayback clears it. The completion listener reaches the player only in
 * setVideoURI, so it must be set before that call.
 */
package com.jieli.camera168.ui.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video view over the ijk player: it makes a player for each URI, prepares it and starts it when asked.
 */
public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer mPlayer;
    private Uri mUri;
    /** 0 fit inside, 1 fill, 3 match the view (screen ratio). */
    private int mAspectRatio;
    private boolean isRealtime;
    /**
     * The wanted playing state, kept across setVideoURI so that a start issued before preparation
     * still takes effect.
     */
    private boolean mTargetPlaying;
    private IMediaPlayer.OnPreparedListener mOnPrepared;
    private IMediaPlayer.OnErrorListener mOnError;
    private IMediaPlayer.OnCompletionListener mOnCompletion;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPrepared = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnError = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletion = l;
    }

    /** A live source: no duration, no seeking. */
    public void setRealtime(boolean realtime) {
        isRealtime = realtime;
    }

    public void setVideoURI(Uri uri) {
        // release(false) keeps mTargetPlaying, so a new source plays on if playing was wanted.
        release(false);
        mUri = uri;
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Read from the field at callback time, so a prepared listener set after
                // setVideoURI still counts.
                if (mOnPrepared != null) mOnPrepared.onPrepared(mp);
                if (mTargetPlaying) mp.start();
            }
        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Clearing the wish keeps a later prepare from starting playback on its own;
                // without a listener the error counts as unhandled.
                mTargetPlaying = false;
                return mOnError != null && mOnError.onError(mp, what, extra);
            }
        });
        // Passed directly, so a completion listener set later does not reach this player.
        mPlayer.setOnCompletionListener(mOnCompletion);
        mPlayer.setDataSource(uri == null ? null : uri.toString());
        mPlayer.prepareAsync();
    }

    /** Plays now, or as soon as the player is prepared. */
    public void start() {
        mTargetPlaying = true;
        if (mPlayer != null) mPlayer.start();
    }

    public void pause() {
        mTargetPlaying = false;
        if (mPlayer != null) mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stopPlayback() {
        if (mPlayer != null) mPlayer.stop();
        mTargetPlaying = false;
    }

    /** Paints the view black (the last frame goes). */
    public void clearSurfaceCanvas() {
        setBackgroundColor(Color.BLACK);
    }

    public void release(boolean clearTargetState) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // false is used when swapping sources; true also drops the wish to play.
        if (clearTargetState) mTargetPlaying = false;
    }

    /** Nothing plays in the background once the view stops. */
    public void stopBackgroundPlay() {
        release(true);
    }
}
