/*
 * Saves JPEG frames from the live view as photos, one file per capture call, and reports each
 * result to the listener on the calling thread. capture and destroy share the object lock, so no
 * frame is written once destroy has returned.
 */
package com.jieli.camera168.tool;

import com.jieli.camera168.util.CommonUtil;
import com.jieli.camera168.util.JL_Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo from the live video: each frame given (a JPEG image) is saved in the app's photo folder, and the
 * listener told.
 */
public class VideoCapture {
    private static final String TAG = "VideoCapture";
    private OnVideoCaptureListener mListener;
    private boolean isDestroyed;

    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        mListener = listener;
    }

    public synchronized void capture(byte[] frame) {
        if (isDestroyed || frame == null) return;
        // The millisecond time in the name keeps two captures within one second apart.
        File file = new File(CommonUtil.getAppDir(CommonUtil.DIR_PHOTO), "IMG_"
                + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // This check runs after the stream has already created the file, so a rejected frame
            // takes the same path as a write error: the empty file is deleted and onFailed is
            // called.
            if (frame.length < 4 || (frame[0] & 0xff) != 0xFF || (frame[1] & 0xff) != 0xD8) {
                throw new IOException("not a JPEG frame");
            }
            out.write(frame);
        } catch (IOException e) {
            JL_Log.e(TAG, "capture failed: " + e);
            file.delete();
            if (mListener != null) mListener.onFailed();
            return;
        }
        JL_Log.i(TAG, "photo " + file);
        // Called with the object lock still held.
        if (mListener != null) mListener.onCompleted();
    }

    /** Ends capturing; frames given later are ignored. */
    public synchronized void destroy() {
        isDestroyed = true;
        mListener = null;
    }
}
