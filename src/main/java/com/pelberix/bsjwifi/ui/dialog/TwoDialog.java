/*
 * Shows a titled dialog with a message. OK and cancel share one listener, which must tell them
 * apart by view id and dismiss the dialog itself.
 */
package com.pelberix.bsjwifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import android.widget.TextView;

import com.pelberix.bsjwifi.R;

/** A question with OK (dialog_btn2_rl_ok) and cancel (dialog_btn2_rl_canale), both going to the caller's listener. */
public class TwoDialog extends Dialog {
    public TwoDialog(Context context, String title, String message, View.OnClickListener listener) {
        super(context);
        setTitle(title);
        setContentView(R.layout.dialog_btn2);
        ((TextView) findViewById(R.id.dialog_btn2_tv_info)).setText(message);
        findViewById(R.id.dialog_btn2_rl_ok).setOnClickListener(listener);
        findViewById(R.id.dialog_btn2_rl_canale).setOnClickListener(listener);
    }
}
