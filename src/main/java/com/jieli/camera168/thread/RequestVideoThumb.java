/*
 * Runs one worker that takes thumbnail jobs from a queue, fetches a single frame per job from the
 * camera, decodes it into the shared thumbnail cache keyed by that frame's time, and reports the
 * raw bytes plus a media description to the listener. Callers queue jobs from any thread with
 * putTaskInfo and end the worker with stopThread, after which the listener hears STATUS_STOPPED
 * once.
 */
package com.jieli.camera168.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.tool.DeviceFilesManager;
import com.jieli.camera168.tool.ThumbLoader;
import com.jieli.lib.dv.control.model.MediaInfo;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Asks the camera for the thumbnails of the queued files (the second at each file's offset), caches them in
 * ThumbLoader and hands them to the listener (on this thread). A newer task for the same slot replaces an older one.
 */
public class RequestVideoThumb extends Thread {
    public static final int STATUS_STOPPED = 4084;
    private final LinkedBlockingDeque<FileInfo> tasks = new LinkedBlockingDeque<>();
    /**
     * Volatile so that stopThread, called on another thread, is seen by the loop between jobs.
     */
    private volatile boolean running = true;
    private OnRequestThumbListener listener;

    public interface OnRequestThumbListener {
        void onThumbCallback(byte[] array, FileInfo fileInfo, MediaInfo mediaInfo);

        void onThreadStatus(int status);
    }

    public RequestVideoThumb() {
        super("RequestVideoThumb");
    }

    public void setOnRequestThumbListener(OnRequestThumbListener listener) {
        this.listener = listener;
    }

    public void putTaskInfo(FileInfo info) {
        if (info == null) return;
        // Removing while iterating is allowed because the deque's iterator is weakly consistent; a
        // job the worker already took is not replaced and still runs.
        for (FileInfo f : tasks) if (f.getThumbType() == info.getThumbType()) tasks.remove(f);
        tasks.offer(info);
    }

    public void clearTask() {
        tasks.clear();
    }

    public void stopThread() {
        running = false;
        tasks.clear();
        // The interrupt wakes the poll at once instead of waiting out its 200 ms.
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (running) {
                // Polling with a timeout rather than blocking lets the loop recheck running at
                // least every 200 ms.
                FileInfo info = tasks.poll(200, TimeUnit.MILLISECONDS);
                if (info == null || !running) continue;
                try {
                    byte[] data = DeviceFilesManager.request("THUMB " + info.getPath() + " " + info.getOffset());
                    // An empty payload gives nothing to show, and a stop during the request drops
                    // the result rather than delivering it late.
                    if (data.length == 0 || !running) continue;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // The key is the second shown: start time plus offset, e.g. a file starting at
                    // 10,000 ms with offset 5 is keyed on 15,000 ms.
                    ThumbLoader.getInstance().putCacheBitmap(ThumbLoader.formatTimestamp(info.getStartTime() + info.getOffset() * 1000L), bitmap);
                    MediaInfo media = new MediaInfo();
                    media.setPath(info.getPath());
                    media.setWidth(info.getWidth());
                    media.setHeight(info.getHeight());
                    media.setFrameRate(info.getRate());
                    media.setDuration(info.getDuration());
                    // The listener runs on this worker thread, so it must hand any UI work to the
                    // main thread itself.
                    if (listener != null) listener.onThumbCallback(data, info, media);
                } catch (java.io.IOException ignored) {
                    // the camera did not answer: the slot keeps its default image
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            // The finally reports the stop once however the loop ends, including an unchecked
            // exception from decoding or from the listener.
            if (listener != null) listener.onThreadStatus(STATUS_STOPPED);
        }
    }
}
