/*
 * The photo list: isVideoList returns false, so prepare asks the manager for photos.
 */
package com.jieli.camera168.ui.device;

/** The camera's photos. */
public class DevicePhotoFragment extends DeviceFileFragment {

    public static DevicePhotoFragment newInstance() {
        return new DevicePhotoFragment();
    }

    @Override
    boolean isVideoList() {
        return false;
    }
}
