/*
 * Builds a QuickTime .mov from a stream of mixed frames. prepare opens the file and muxer. write
 * sorts each buffer into a video or audio track, creating that track on first use. close writes
 * any held frame, finishes the file and reports to the listener. Calls go prepare, then write as
 * often as needed, then close; write returns false before prepare and after close. All three lock
 * the object, so frames may come from any thread.
 */
package com.jieli.camera168.tool;

import com.jieli.camera168.util.CommonUtil;
import com.jieli.camera168.util.FileUtil;
import com.jieli.lib.dv.control.model.MediaInfo;

import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.muxer.AbstractMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes JPEG video frames and 16-bit PCM audio frames into a QuickTime .mov file (jcodec does the container).
 * prepare(true, ..) records the live video into the app's video folder; prepare(false, path, ..) writes a download.
 * With a MediaInfo frame rate the frames are timed by it, otherwise by their arrival.
 */
public class VideoRecord {
    /**
     * Optional; when present, it supplies the frame rate, the sample rate and a fallback frame
     * size.
     */
    private final MediaInfo mediaInfo;
    private int fileType = 1;
    private String filePath;
    private OnRecordStateListener listener;
    private SeekableByteChannel channel;
    private MP4Muxer muxer;
    private MuxerTrack videoTrack, audioTrack;
    private byte[] pending;
    /**
     * pending holds the newest video frame until the next one arrives, and pts is the next frame's
     * start in milliseconds. lastDuration, 100 until a frame is added, times a frame still pending
     * at close.
     */
    private long pendingTime, lastDuration = 100, pts, frameNo;
    private boolean closed;

    public VideoRecord() {
        this(null);
    }

    public VideoRecord(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getCurrentFilePath() {
        return filePath;
    }

    public void prepare(boolean isLocal, OnRecordStateListener listener) {
        String name = "REC_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mov";
        // The name uses the current second, so two recordings started in the same second get the
        // same path.
        prepare(isLocal, new File(CommonUtil.getAppDir(CommonUtil.DIR_VIDEO), name).getPath(), listener);
    }

    public synchronized void prepare(boolean isLocal, String outPath, OnRecordStateListener listener) {
        this.listener = listener;
        filePath = outPath;
        try {
            File file = new File(outPath);
            File dir = file.getParentFile();
            // Missing parent folders are made first; any failure leaves the recorder closed, so
            // write refuses data and close does nothing.
            if (dir != null && !dir.exists() && !dir.mkdirs()) throw new java.io.IOException("cannot make " + dir);
            channel = NIOUtils.writableChannel(file);
            muxer = MP4Muxer.createMP4Muxer(channel, Brand.MOV);
            closed = false;
        } catch (Exception e) {
            closed = true;
            if (listener != null) listener.onError("prepare failed: " + e.getMessage());
            return;
        }
        if (listener != null) listener.onPrepared();
    }

    private static boolean isJpeg(byte[] d) {
        // Only the JPEG start marker FF D8 is checked; everything else counts as audio.
        return d.length > 3 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8;
    }

    /** Width and height from the JPEG's SOF marker, or null. */
    static int[] jpegSize(byte[] d) {
        // Starts after the two-byte start marker and walks the segments, each made of FF, a marker
        // byte and a two-byte big-endian length that counts itself.
        int i = 2;
        // i + 9 < length keeps the width bytes at i + 8 in range; a byte other than FF ends the
        // walk with null.
        while (i + 9 < d.length && (d[i] & 0xFF) == 0xFF) {
            int marker = d[i + 1] & 0xFF, len = ((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xC3) {
                // SOF0 to SOF3 hold the precision at i + 4, the height at i + 5 and the width at i
                // + 7; the result is {width, height}.
                return new int[]{((d[i + 7] & 0xFF) << 8) | (d[i + 8] & 0xFF), ((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF)};
            }
            // Skips the marker pair plus the segment length. Example: an APP0 segment at 2 with
            // length 16 moves i to 20.
            i += 2 + len;
        }
        return null;
    }

    /** Video if the data is a JPEG image, audio otherwise. */
    public synchronized boolean write(int type, byte[] data) {
        if (closed || muxer == null || data == null || data.length == 0) return false;
        try {
            if (isJpeg(data)) {
                if (videoTrack == null) {
                    // The first frame fixes the track size; without a readable size or MediaInfo,
                    // the frame is refused and no track is made yet.
                    int[] size = jpegSize(data);
                    if (size == null && mediaInfo != null) size = new int[]{mediaInfo.getWidth(), mediaInfo.getHeight()};
                    if (size == null) return false;
                    Size s = new Size(size[0], size[1]);
                    videoTrack = muxer.addVideoTrack(Codec.JPEG, VideoCodecMeta.createSimpleVideoCodecMeta(s, ColorSpace.YUV420J));
                    // jcodec names JPEG "mjpg", which QuickTime readers (and its own demuxer) don't know.
                    ((AbstractMP4MuxerTrack) videoTrack).getEntries().clear();
                    ((AbstractMP4MuxerTrack) videoTrack).addSampleEntry(VideoSampleEntry.videoSampleEntry("jpeg", s, "JCodec"));
                }
                long now = System.currentTimeMillis();
                if (mediaInfo != null && mediaInfo.getFrameRate() > 0) {
                    // Fixed spacing in whole milliseconds: 30 frames per second gives 1000 / 30 =
                    // 33 ms each.
                    addVideo(data, 1000 / mediaInfo.getFrameRate());
                } else {
                    // Without a frame rate, each frame is held until the next one, whose arrival
                    // time gives its duration, at least 1 ms. Example: arrivals at 0, 40 and 90 ms
                    // give durations of 40 and 50, and close writes the last frame.
                    if (pending != null) addVideo(pending, Math.max(1, now - pendingTime));
                    pending = data;
                    pendingTime = now;
                }
            } else {
                if (audioTrack == null) {
                    // Mono 16-bit signed little-endian PCM, at the MediaInfo rate or else 8000 Hz.
                    int rate = mediaInfo != null && mediaInfo.getSampleRate() > 0 ? mediaInfo.getSampleRate() : 8000;
                    audioTrack = muxer.addAudioTrack(Codec.PCM, AudioCodecMeta.fromAudioFormat(new AudioFormat(rate, 16, 1, true, false)));
                }
                // Each buffer becomes one packet as it comes.
                audioTrack.addFrame(Packet.createPacket(ByteBuffer.wrap(data), 0, 1, 0, 0, Packet.FrameType.KEY, null));
            }
            return true;
        } catch (Exception e) {
            // Any muxer failure is reported only by returning false; the recorder stays open.
            return false;
        }
    }

    private void addVideo(byte[] data, long durationMs) throws java.io.IOException {
        // Timescale 1000 makes pts and duration milliseconds; every frame is a key frame, since
        // each JPEG stands alone.
        videoTrack.addFrame(Packet.createPacket(ByteBuffer.wrap(data), pts, 1000, durationMs, frameNo++, Packet.FrameType.KEY, null));
        pts += durationMs;
        lastDuration = durationMs;
    }

    /** Finishes the file and reports onCompletion and onStop once; a second call does nothing. */
    public void close() {
        OnRecordStateListener l;
        String error = null;
        boolean written;
        synchronized (this) {
            // closed makes a second call, or a call after a failed prepare, return at once.
            if (closed) return;
            closed = true;
            l = listener;
            written = videoTrack != null;
            try {
                // The held frame gets the previous frame's duration.
                if (pending != null) addVideo(pending, lastDuration);
                pending = null;
                // Only a file with video is finished; the channel is closed either way.
                if (written) muxer.finish();
            } catch (Exception e) {
                error = "finish failed: " + e.getMessage();
            } finally {
                NIOUtils.closeQuietly(channel);
            }
            // A file without any video frame is deleted, so audio alone never leaves a file
            // behind.
            if (!written && filePath != null) FileUtil.deleteFile(new File(filePath));
        }
        // The listener is called outside the lock, so it may call back into this object.
        if (l == null) return;
        // A finish failure gives only onError; success gives onCompletion when video was written,
        // then onStop.
        if (error != null) {
            l.onError(error);
            return;
        }
        if (written) l.onCompletion(filePath);
        l.onStop();
    }
}
