// SKELETON by cam-core (compile only); cam-files owns this file. Replacement of the camera SDK (com.jieli.lib.dv.control).
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.MediaInfo;

public interface OnPlaybackListener {
    void onUpdate(MediaInfo info);
    void onStateChanged(int state);
    void onError(int code, String message);
    void onAudio(int type, int frameType, byte[] data, long timestamp, long sequence);
    void onVideo(int type, int frameType, byte[] data, long timestamp, long sequence);
}
