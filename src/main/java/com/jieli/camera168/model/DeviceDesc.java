/*
 * Wraps the camera's key-value answer without copying or checking it; each getter reads one key
 * and gives null when the camera did not send that key.
 */
package com.jieli.camera168.model;

import java.util.Map;

/**
 * The camera's description (its DEVICE_DESC answer).
 */
public class DeviceDesc {
    private final Map<String, String> values;

    public DeviceDesc(Map<String, String> values) {
        // The map is kept by reference and must not be null, since every getter calls get on it.
        this.values = values;
    }

    /** Live stream type: "0" JPEG frames, "1" H.264. */
    public String getRts_type() {
        return values.get("rts_type");
    }

    /** "0": the app connects to the stream, "1": the stream comes on the notified port. */
    public String getNet_type() {
        return values.get("net_type");
    }

    public String getCamera_type() {
        return values.get("camera_type");
    }

    @Override
    public String toString() {
        return "DeviceDesc" + values;
    }
}
