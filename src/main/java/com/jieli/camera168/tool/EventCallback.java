/*
 * Receives camera-link state changes and notifications, both delivered on the main thread.
 */
package com.jieli.camera168.tool;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/**
 * The camera link's events, delivered on the main thread.
 */
public abstract class EventCallback {
    /** 0 connected; 1 the link dropped; 2 the connection failed. */
    public abstract void onStateChanged(Integer state);

    public abstract void onNotify(NotifyInfo info);
}
