/*
 * Shows a title-less dialog with the given message. Its one button's click goes straight to the
 * listener, and the dialog closes only if that listener dismisses it.
 */
package com.pelberix.bsjwifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelberix.bsjwifi.R;

/** A message with one confirm button (dialog_update_one_rl) that goes to the caller's listener. */
public class OneDialog extends Dialog {
    public OneDialog(Context context, String message, View.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bsj_dialog_one);
        ((TextView) findViewById(R.id.dialog_update_one_tv)).setText(message);
        findViewById(R.id.dialog_update_one_rl).setOnClickListener(listener);
    }
}
