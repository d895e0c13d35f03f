// Replacement of the Vitamio native player library (io.vov.vitamio): the player handle and listener types that
// widget.VideoView passes on; the playing itself is done by android.media.MediaPlayer.
package io.vov.vitamio;

public class MediaPlayer {
    public static final int VIDEOQUALITY_LOW = -16;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
