// SKELETON by cam-core (compile only); cam-files owns this file. Replacement of the camera SDK (com.jieli.lib.dv.control).
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.MediaInfo;

public class PlaybackStream {
    public void setOnProgressListener(OnProgressListener l) { }
    public void setOnBufferingListener(OnBufferingListener l) { }
    public void setOnDownloadListener(OnDownloadListener l) { }
    public void setDownloadDuration(int d) { }
    public void create(int port, String ip) { }
    public void create(int port, String ip, int mode) { }
    public void registerPlayerListener(OnPlaybackListener l) { }
    public void unregisterPlayerListener(OnPlaybackListener l) { }
    public void configure(int videoPort, int audioPort) { }
    public void setMute(boolean mute) { }
    public boolean isStreamReceiving() { return false; }
    public boolean isStreamPausing() { return false; }
    public void pauseStream() { }
    public void playStream() { }
    public void close() { }
    public void release() { }
    public MediaInfo getCurrentMediaInfo() { return null; }
    public long getCurrentPosition() { return 0; }
    public void toggleBuffering(boolean b) { }
}
