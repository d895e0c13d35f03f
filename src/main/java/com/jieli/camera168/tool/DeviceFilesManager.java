/*
 * Fetches the camera's file list and thumbnails over short-lived stream-channel sockets, one
 * request per socket. List requests run one at a time on a single executor; a parsed list replaces
 * the static snapshot that the lookup methods read, and its videos go to the callback on the main
 * thread. The instance, built at class load, registers with the command link so that a file-change
 * notification triggers a fresh list fetch whose raw JSON goes to the change listeners.
 */
package com.jieli.camera168.tool;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.model.JL_Error;
import com.jieli.camera168.util.CommonUtil;
import com.jieli.camera168.util.FileUtil;
import com.jieli.lib.dv.control.connect.StreamChannel;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera's file list and thumbnails, asked on the camera's stream channel 2226 (connect.StreamChannel):
 * args "LIST" give one info frame {"file_list":[{"path","create_time"(yyyyMMddHHmmss),"duration"(s),"width",
 * "height","rate","type","video"}]}; "THUMB path offset" one video frame (JPEG) of that second.
 * A FILE_CHANGE notification of the camera makes it read the list again for the file-change listeners.
 */
public class DeviceFilesManager {
    public static final int CHANNEL_FILES = 2226;
    public static final int ERR_REQUEST = 1, ERR_PARSE = 2;
    private static final DeviceFilesManager INSTANCE = new DeviceFilesManager();
    /**
     * Volatile and only ever replaced whole, never changed in place, so readers on any thread
     * iterate a complete list.
     */
    private static volatile List<FileInfo> sFiles = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread keeps list requests and file-change fetches in submission order, never
     * overlapping.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<OnDeviceFileChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak keys let a callback be collected once nothing else holds it; membership marks callbacks
     * that already got onFirstUpdate.
     */
    private final Set<DeviceFileListCallback> updated = Collections.newSetFromMap(new WeakHashMap<DeviceFileListCallback, Boolean>());

    public static DeviceFilesManager getInstance() {
        return INSTANCE;
    }

    public void registerOnDeviceFileChangeListener(OnDeviceFileChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterOnDeviceFileChangeListener(OnDeviceFileChangeListener listener) {
        listeners.remove(listener);
    }

    /** Reads the list again and hands the JSON to the file-change listeners (the camera told of a change). */
    private void notifyFileChange(final int fileType) {
        // Runs on the list executor, so it never overlaps a list request.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String json = new String(request("LIST"), "UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnDeviceFileChangeListener l : listeners) l.onFileChange(json, fileType, null);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    private DeviceFilesManager() {
        // Registered for the life of the process and never removed; onNotify runs on the main
        // thread, as every notification from the link does.
        ClientManager.getInstance().registerEventCallback(new EventCallback() {
            @Override
            public void onStateChanged(Integer state) {
            }

            @Override
            public void onNotify(NotifyInfo info) {
                // Only a change reported without error and with params triggers a fetch; the type
                // is passed on as an int.
                if ("FILE_CHANGE".equals(info.getTopic()) && info.getErrorType() == 0 && info.getParams() != null) {
                    notifyFileChange(CommonUtil.convertToInt(info.getParams().get("type")));
                }
            }
        });
    }

    /** Asks the camera's file channel; returns the payload of the first frame of the answer. */
    public static byte[] request(String args) throws java.io.IOException {
        // Try-with-resources closes the socket after the first frame, so each request costs one
        // connection.
        try (Socket socket = StreamChannel.open(null, CHANNEL_FILES, args, 5000)) {
            StreamChannel.Frame frame = StreamChannel.read(new DataInputStream(socket.getInputStream()));
            // No frame means the camera closed without answering, reported as an IOException like
            // any socket failure.
            if (frame == null) throw new java.io.IOException("no answer to " + args);
            return frame.data;
        }
    }

    public void requestDeviceFileList(final DeviceFileListCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request and parsing both happen on the executor; only the callbacks run on
                    // the main thread.
                    parseFileListJson(new String(request("LIST"), "UTF-8"), callback);
                } catch (final Exception e) {
                    // Any exception here becomes ERR_REQUEST; parse problems are reported by
                    // parseFileListJson itself as ERR_PARSE.
                    error(callback, ERR_REQUEST, "request failed: " + e.getMessage());
                }
            }
        });
    }

    /** Parses the list, keeps it, and gives the videos to the callback on the main thread. */
    public void parseFileListJson(String json, final DeviceFileListCallback callback) {
        final List<FileInfo> videos = new ArrayList<>();
        List<FileInfo> all = new ArrayList<>();
        try {
            // A missing file_list, path or create_time fails the whole list, while the other
            // fields default: 0 for numbers, type 1, video true.
            JSONArray array = new JSONObject(json).getJSONArray("file_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FileInfo info = new FileInfo();
                info.setPath(o.getString("path"));
                info.setName(new File(info.getPath()).getName());
                info.setCreateTime(o.getString("create_time"));
                info.setDuration(o.optInt("duration"));
                info.setWidth(o.optInt("width"));
                info.setHeight(o.optInt("height"));
                info.setRate(o.optInt("rate"));
                info.setType(o.optInt("type", 1));
                info.setVideo(o.optBoolean("video", true));
                // An unreadable create_time rejects the whole list rather than sorting files with
                // start -1 into it.
                if (info.getStartTime() < 0) throw new IllegalArgumentException("bad create_time " + info.getCreateTime());
                all.add(info);
            }
        } catch (Exception e) {
            // On failure the previous snapshot stays in place.
            error(callback, ERR_PARSE, "bad file list: " + e.getMessage());
            return;
        }
        // Collections.sort is stable, so files with equal start times keep the camera's order.
        Collections.sort(all, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
        // The callback gets videos only, while the snapshot keeps photos too.
        for (FileInfo f : all) if (f.isVideo()) videos.add(f);
        // Published before the callback is posted, so when onVideoFileList runs the lookups
        // already see the new list.
        sFiles = all;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                callback.onVideoFileList(videos);
                // add is true only the first time a callback is seen, so onFirstUpdate fires once
                // per callback, just after its first list.
                if (updated.add(callback)) callback.onFirstUpdate();
            }
        });
    }

    private void error(final DeviceFileListCallback callback, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onError(new JL_Error(code, message));
            }
        });
    }

    /** The camera's files of the last list: videos or photos, oldest first. */
    public List<FileInfo> getFileList(boolean video) {
        List<FileInfo> list = new ArrayList<>();
        // Filters into a fresh list, so callers may change it without touching the snapshot.
        for (FileInfo f : sFiles) if (f.isVideo() == video) list.add(f);
        return list;
    }

    /** A copy of the video that covers the time, with offset = that second and duration = the rest of the file. */
    public static FileInfo findSelectedFile(long timestampMs) {
        for (FileInfo f : sFiles) {
            // The end is exclusive: for a 60 s file starting at 100,000 ms, 159,999 ms matches and
            // 160,000 ms does not.
            if (f.isVideo() && timestampMs >= f.getStartTime() && timestampMs < f.getEndTime()) {
                FileInfo copy = (FileInfo) f.clone();
                // Integer division drops the part second, e.g. 12,500 ms into a 60 s file gives
                // offset 12 and duration 48.
                copy.setOffset((int) ((timestampMs - f.getStartTime()) / 1000));
                copy.setDuration(f.getDuration() - copy.getOffset());
                // A copy is returned so the clip's offset and duration never alter the snapshot
                // entry.
                return copy;
            }
        }
        return null;
    }

    /**
     * Returns the snapshot's own object, not a copy; an empty or null path gives null.
     */
    public static FileInfo findFindInfo(String path) {
        if (TextUtils.isEmpty(path)) return null;
        for (FileInfo f : sFiles) if (path.equals(f.getPath())) return f;
        return null;
    }

    /** Where a downloaded clip is written: the download folder, named from its start time. */
    public static String getDownloadPath(FileInfo info) {
        if (info == null) return null;
        // A null info gives null; the file goes in the download folder under the name
        // FileUtil.getDownloadFilename gives for it.
        return new File(CommonUtil.getAppDir(CommonUtil.DIR_DOWNLOAD), FileUtil.getDownloadFilename(info)).getPath();
    }
}
