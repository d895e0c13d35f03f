/*
 * Builds its whole view in code, a horizontal bar above a percent label on a dark backing, and
 * sends a tap anywhere on it to the listener. showPopupWindow centres it in the anchor's window
 * and does nothing if it is already showing. setProgress can be called while it is up.
 */
package com.pelberix.bsjwifi.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A popup over the player that shows how far the conversion to MP4 has got, in percent. A tap on it goes to the
 * given listener.
 */
public class ProgressWindow extends PopupWindow {
    private final ProgressBar bar;
    private final TextView text;

    public ProgressWindow(Context context, View.OnClickListener listener) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Padding and the 400 bar width are raw pixels, not dp.
        root.setPadding(32, 32, 32, 32);
        root.setBackgroundColor(0xCC000000);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(text);
        root.setOnClickListener(listener);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopupWindow(View anchor) {
        if (!isShowing()) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    /** Percent done; values past 0..100 are held at the ends. */
    public void setProgress(float progress) {
        // The value is clamped, then truncated: 150.7 gives 100, -3 gives 0, and 42.9 gives 42.
        int p = (int) Math.max(0, Math.min(100, progress));
        bar.setProgress(p);
        text.setText(p + "%");
    }
}
