/*
 * Shows short toasts through the application context, so no Activity is needed.
 */
package com.pelberix.wifi_ddh;

import android.widget.Toast;

public class ToastUtil {

    public static void showShort(String text) {
        Toast.makeText(MainApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
