/*
 * Shows short or long toasts against the application context from any thread. A call made off the
 * main thread is re-posted to a main-looper handler, which then runs show again on the main
 * thread.
 */
package com.jieli.camera168.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jieli.camera168.MainApplication;

/**
 * Toasts from any thread (they are shown on the main thread).
 */
public class ToastUtil {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static void showToastShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // Once the post has run, this check passes on the main thread and the toast is built
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMain.post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
            return;
        }
        // If the application is not yet set, the toast is dropped without any error.
        if (MainApplication.getApplication() != null) {
            Toast.makeText(MainApplication.getApplication(), text, duration).show();
        }
    }
}
