// Replacement of ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), a native player: a plain stand-in that
// keeps the player's state (prepare, start, pause, stop, position) and calls its listeners, without decoding.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class IjkMediaPlayer implements IMediaPlayer {
    private static boolean sLoaded;
    private static int sProfiles;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private boolean prepared, playing, released;
    private long startedAt, position;
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;

    public static synchronized void loadLibrariesOnce(IjkLibLoader loader) {
        if (!sLoaded && loader != null) loader.loadLibrary("ijkplayer");
        sLoaded = true;
    }

    public static synchronized void native_profileBegin(String libName) {
        sProfiles++;
    }

    public static synchronized void native_profileEnd() {
        if (sProfiles > 0) sProfiles--;
    }

    @Override
    public void setDataSource(String path) {
        mDataSource = path;
    }

    @Override
    public void prepareAsync() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                // Only a null or empty path fails here, while ijkplayer reports an error when the
                // source cannot be opened.
                if (mDataSource == null || mDataSource.isEmpty()) {
                    if (mOnError != null) mOnError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    return;
                }
                prepared = true;
                if (mOnPrepared != null) mOnPrepared.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || released || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        released = true;
        mMain.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        // This counts uptime since start with no media behind it, so it never ends and
        // onCompletion is never called, unlike ijkplayer.
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPrepared = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletion = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnError = l;
    }
}
