/*
 * Remuxes a .mov into an .mp4 without re-encoding. movConvertMp4 starts a worker thread, and
 * convert reads each track with the jcodec MP4 demuxer and writes its packets unchanged into an
 * MP4-brand muxer. copyTrack gives every new track the source's sample entry, so the codec
 * description stays as it was. Every listener call goes through post onto the main thread, in the
 * order onStart, onProgress, then either onStop or onError.
 */
package com.jieli.camera168.tool;

import android.os.Handler;
import android.os.Looper;

import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.boxes.AudioSampleEntry;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.AbstractMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;

/**
 * Remuxes a .mov into an .mp4 (same video and audio samples, MP4 brand) on a worker thread; the listener is
 * called on the main thread with the progress in percent of the duration.
 */
public class MovConvertMp4Helper {
    /**
     * Codes passed to onError: 1 when the input file is missing, 2 when reading or writing fails.
     */
    public static final int ERR_NO_INPUT = 1, ERR_CONVERT = 2;
    private static final MovConvertMp4Helper INSTANCE = new MovConvertMp4Helper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MovConvertMp4Helper getInstance() {
        return INSTANCE;
    }

    public void movConvertMp4(final String movPath, final int duration, final String mp4Path, final IProgressListener listener) {
        new Thread("MovConvertMp4") {
            @Override
            public void run() {
                convert(movPath, duration, mp4Path, listener);
            }
        }.start();
    }

    private void convert(String movPath, int duration, final String mp4Path, final IProgressListener listener) {
        // A missing input gets only onError, never onStart.
        if (movPath == null || !new File(movPath).isFile()) {
            error(listener, ERR_NO_INPUT, "file not found: " + movPath);
            return;
        }
        post(new Runnable() { public void run() { if (listener != null) listener.onStart(mp4Path); } });
        SeekableByteChannel in = null, out = null;
        try {
            in = NIOUtils.readableChannel(new File(movPath));
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            out = NIOUtils.writableChannel(new File(mp4Path));
            MP4Muxer muxer = MP4Muxer.createMP4Muxer(out, Brand.MP4);
            DemuxerTrack video = demuxer.getVideoTrack();
            if (video == null) throw new java.io.IOException("no video track");
            // The JPEG codec and 16x16 size only satisfy addVideoTrack; copyTrack then replaces
            // that description with the source's.
            MuxerTrack videoOut = copyTrack(muxer.addVideoTrack(Codec.JPEG,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(16, 16), ColorSpace.YUV420J)), video);
            // duration must share the unit of the packets' getPtsD; when it is not positive, the
            // track's own total is used, at least 1. Example: a total of 10 and a packet at pts
            // 4.0 lasting 0.5 give (4.0 + 0.5) * 100 / 10 = 45 percent.
            double total = duration > 0 ? duration : Math.max(1, video.getMeta().getTotalDuration());
            Packet p;
            while ((p = video.nextFrame()) != null) {
                videoOut.addFrame(p);
                final float percent = (float) ((p.getPtsD() + p.getDurationD()) * 100 / total);
                post(new Runnable() { public void run() { if (listener != null) listener.onProgress(percent); } });
            }
            // Audio tracks are copied after all video packets, each taking its first sample entry;
            // audio reports no progress.
            for (DemuxerTrack audio : demuxer.getAudioTracks()) {
                AudioSampleEntry entry = (AudioSampleEntry) ((AbstractMP4DemuxerTrack) audio).getSampleEntries()[0];
                MuxerTrack audioOut = copyTrack(muxer.addAudioTrack(Codec.PCM, AudioCodecMeta.fromAudioFormat(entry.getFormat())), audio);
                while ((p = audio.nextFrame()) != null) audioOut.addFrame(p);
            }
            muxer.finish();
        } catch (Exception e) {
            // The output is closed before the partial .mp4 is deleted; the finally block still
            // runs after this return.
            NIOUtils.closeQuietly(out);
            new File(mp4Path).delete();
            error(listener, ERR_CONVERT, String.valueOf(e.getMessage()));
            return;
        } finally {
            NIOUtils.closeQuietly(in);
            NIOUtils.closeQuietly(out);
        }
        // Reached only after finish succeeded, so onStop means the file is complete.
        post(new Runnable() { public void run() { if (listener != null) listener.onStop(mp4Path); } });
    }

    /** Gives the new track the source track's sample description. */
    private static MuxerTrack copyTrack(MuxerTrack target, DemuxerTrack source) {
        ((AbstractMP4MuxerTrack) target).getEntries().clear();
        ((AbstractMP4MuxerTrack) target).addSampleEntry(((AbstractMP4DemuxerTrack) source).getSampleEntries()[0]);
        return target;
    }

    private void error(final IProgressListener listener, final int code, final String message) {
        post(new Runnable() { public void run() { if (listener != null) listener.onError(code, message); } });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
