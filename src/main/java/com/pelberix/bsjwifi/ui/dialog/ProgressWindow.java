package com.pelberix.bsjwifi.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** SKELETON (bsj-player owns it): the conversion progress popup. */
public class ProgressWindow extends PopupWindow {
    public ProgressWindow(Context context, View.OnClickListener listener) {
        super(context);
    }

    public void showPopupWindow(View anchor) {
    }

    public void setProgress(float progress) {
    }
}
