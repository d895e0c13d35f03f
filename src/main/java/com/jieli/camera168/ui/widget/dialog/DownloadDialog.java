// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.ui.widget.dialog;

import android.support.v4.app.DialogFragment;

public class DownloadDialog extends DialogFragment {
    public void resetDownloadUI() { }
    public void setLayoutEnable(boolean a, boolean b) { }
    public void updateFileName(String name) { }
    public boolean isShow() { return false; }
    public void updateDownloadProgress(int p) { }
    public void updateConvertProgress(int p) { }
}
