// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.ui.device;

import android.support.v4.app.Fragment;

public class DevicePhotoFragment extends Fragment {
    public static DevicePhotoFragment newInstance() { return new DevicePhotoFragment(); }
    public void prepare() { }
    public void setSelectState(int state) { }
}
