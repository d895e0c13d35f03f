// Replacement of the camera SDK's OnRealTimeListener (com.jieli.lib.dv.control): live stream frames and state.
package com.jieli.lib.dv.control.player;

public interface OnRealTimeListener {
    /** Called on the receiving thread; type is StreamChannel.KIND_VIDEO (a JPEG image). */
    void onVideo(int type, int frameType, byte[] data, long timestamp, long sequence);

    /** Called on the receiving thread; type is StreamChannel.KIND_AUDIO (16-bit mono PCM). */
    void onAudio(int type, int frameType, byte[] data, long timestamp, long sequence);

    /** Called on the main thread: 1 receiving, 5 stopped. */
    void onStateChanged(int state);

    /** Called on the main thread. */
    void onError(int code, String message);
}
