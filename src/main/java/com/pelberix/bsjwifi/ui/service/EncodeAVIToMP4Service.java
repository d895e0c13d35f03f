package com.pelberix.bsjwifi.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SKELETON (bsj-player owns it): the AVI to MP4 service. */
public class EncodeAVIToMP4Service extends Service {
    private static boolean isEncoding;

    public static boolean getIsEncoding() {
        return isEncoding;
    }

    public static void addEncodeAVI(String aviPath) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
