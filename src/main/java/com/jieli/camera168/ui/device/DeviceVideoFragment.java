/*
 * The video list: isVideoList returns true, so prepare asks the manager for videos.
 */
package com.jieli.camera168.ui.device;

/** The camera's videos. */
public class DeviceVideoFragment extends DeviceFileFragment {

    public static DeviceVideoFragment newInstance() {
        return new DeviceVideoFragment();
    }

    @Override
    boolean isVideoList() {
        return true;
    }
}
