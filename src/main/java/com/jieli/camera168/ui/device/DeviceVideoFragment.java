// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.ui.device;

import android.support.v4.app.Fragment;

public class DeviceVideoFragment extends Fragment {
    public static DeviceVideoFragment newInstance() { return new DeviceVideoFragment(); }
    public void setSelectState(int state) { }
}
