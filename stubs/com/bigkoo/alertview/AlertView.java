/*
 * Replacement of the AlertView library (com.bigkoo.alertview): a confirmation with a title, a message, a cancel
 * button (position -1) and other buttons (positions 0, 1, ...), built on android.app.AlertDialog.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertView {
    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, final String[] others, Context context,
                     final OnItemClickListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (cancel != null) {
            b.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onItemClick(AlertView.this, -1);
                }
            });
        }
        // Only others[0] becomes a button in this stub, so the listener never gets a position
        // above 0, unlike the AlertView library, which shows one button for every entry of others.
        if (others != null && others.length > 0) {
            b.setPositiveButton(others[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onItemClick(AlertView.this, 0);
                }
            });
        }
        dialog = b.create();
    }

    public AlertView show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
