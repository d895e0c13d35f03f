// Replacement of the camera SDK's OnBufferingListener (com.jieli.lib.dv.control).
package com.jieli.lib.dv.control.player;

public interface OnBufferingListener {
    /** 1 while buffering, 0 otherwise; called on the main thread. */
    void onBuffering(int state);
}
