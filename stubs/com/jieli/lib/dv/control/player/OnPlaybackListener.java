/* Replacement of the camera library com.jieli.lib.dv.control (player.OnPlaybackListener). */
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.MediaInfo;

public interface OnPlaybackListener {
    void onUpdate(MediaInfo mediaInfo);

    /** 1 ready, 2 playing, 4 paused, 5 ended. */
    void onStateChanged(int state);

    void onError(int code, String message);

    void onAudio(int type, int frameType, byte[] data, long timestamp, long sequence);

    void onVideo(int type, int frameType, byte[] data, long timestamp, long sequence);
}
