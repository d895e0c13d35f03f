/*
 * Builds a focusable, full-width popup from a fixed set of seven option views. View i gets label i
 * of the type's list; it is hidden when that label is missing or null, and marked selected when i
 * equals current. Every shown option sends its click to the caller's listener, which must tell the
 * options apart by view id. The popup is shown centred as soon as it is constructed.
 */
package com.pelberix.bsjwifi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberix.bsjwifi.R;

/**
 * The option list of a settings row; it shows itself when made. Option i (ids dialog_expouse__3 to _3) stands
 * for the value i; the current value is marked. Types: 1 loop, 2 auto-off, 3 screen kept, 4 white balance,
 * 5 screen on, 6 light frequency, 7 exposure, 8 language.
 */
public class ExpouseDialog extends PopupWindow {
    /**
     * The index in this array is the option value. Example: type 4 with current 2 shows five
     * options and marks IDS[2], the white_3 label.
     */
    private static final int[] IDS = {R.id.dialog_expouse__3, R.id.dialog_expouse__2, R.id.dialog_expouse__1,
            R.id.dialog_expouse_0, R.id.dialog_expouse_1, R.id.dialog_expouse_2, R.id.dialog_expouse_3};

    public ExpouseDialog(Context context, View.OnClickListener listener, View anchor, int type, int current) {
        super(LayoutInflater.from(context).inflate(R.layout.bsj_dialog_expouse, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        String[] labels = labels(context, type);
        for (int i = 0; i < IDS.length; i++) {
            TextView option = (TextView) getContentView().findViewById(IDS[i]);
            // Type 1 leaves index 0 null, so its first view is hidden and its values start at 1.
            // Type 6 shows only two views.
            boolean shown = i < labels.length && labels[i] != null;
            option.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                option.setText(labels[i]);
                // A current outside 0..6, or one pointing at a hidden view, marks nothing.
                option.setSelected(i == current);
                option.setOnClickListener(listener);
            }
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private static String[] labels(Context c, int type) {
        switch (type) {
            case 1:
                return new String[]{null, c.getString(R.string.min_1), c.getString(R.string.min_2), c.getString(R.string.min_3)};
            case 2:
                return strings(c, R.string.setting_s0, R.string.setting_s1, R.string.setting_s2, R.string.setting_s3);
            case 3:
                return strings(c, R.string.setting_s0, R.string.setting_s3, R.string.min_1, R.string.min_2);
            case 4:
                return strings(c, R.string.white_1, R.string.white_2, R.string.white_3, R.string.white_4, R.string.white_5);
            case 5:
                return strings(c, R.string.setting_s0, R.string.normall_1, R.string.normall_2, R.string.normall_3);
            case 6:
                return new String[]{"50Hz", "60Hz"};
            case 7:
                return new String[]{"-3", "-2", "-1", "0", "1", "2", "3"};
            case 8:
                return strings(c, R.string.language_cha, R.string.language_chi, R.string.language_eng,
                        R.string.language_deu, R.string.language_jap);
            default:
                // Unknown types hide all seven views.
                return new String[0];
        }
    }

    private static String[] strings(Context c, int... ids) {
        String[] s = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            s[i] = c.getString(ids[i]);
        }
        return s;
    }
}
