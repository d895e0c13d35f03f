/*
 * Converts queued AVI files to MP4 on one background worker. Callers add paths to a static queue
 * and then start the service. onStartCommand starts a worker only when none is running, and that
 * worker takes paths until the queue is empty, then clears itself under the same lock. Each file
 * is written to a ".part" file and renamed only when complete, so a failed conversion never leaves
 * a partial MP4 under the final name. A failure is logged and the next path is tried. isEncoding
 * is true from worker start until the queue is found empty.
 */
package com.pelberix.bsjwifi.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.pelberix.bsjwifi.util.IConstant;
import com.pelberix.bsjwifi.util.PreferenceUtils;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.mjpeg.JpegDecoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Converts the queued AVI recordings (Motion JPEG video) one after another into H.264 MP4 files in
 * {@link IConstant#MP4_DIR}, named after the AVI. Each finished file is announced with the broadcast
 * {@link IConstant#ACTION_ENCODING_SUCCESS}. A PCM sound stream is carried over as it is.
 */
public class EncodeAVIToMP4Service extends Service implements IConstant {
    private static final String TAG = "EncodeAVIToMP4Service";
    /**
     * This queue is also the lock for worker and isEncoding. Duplicates are skipped only while
     * still queued, so a path already taken by the worker can be added again.
     */
    private static final LinkedList<String> queue = new LinkedList<>();
    private static Thread worker;
    private static volatile boolean isEncoding;

    public static boolean getIsEncoding() {
        return isEncoding;
    }

    /**
     * Adding alone starts nothing; the service must be started afterwards for the path to be
     * converted.
     */
    public static void addEncodeAVI(String aviPath) {
        synchronized (queue) {
            if (!queue.contains(aviPath)) {
                queue.add(aviPath);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (queue) {
            // A path added while a worker runs is picked up by that worker's loop, so one thread
            // is enough.
            if (worker == null && !queue.isEmpty()) {
                isEncoding = true;
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        encodeQueue();
                    }
                }, TAG);
                worker.start();
            }
        }
        // The queue lives only in memory, so paths still queued are lost if the process ends.
        return START_NOT_STICKY;
    }

    private void encodeQueue() {
        while (true) {
            String avi;
            synchronized (queue) {
                avi = queue.poll();
                if (avi == null) {
                    // Clearing worker inside the lock that found the queue empty means a later add
                    // followed by a start always sees null and starts a new worker.
                    worker = null;
                    isEncoding = false;
                    return;
                }
            }
            // Stores, in milliseconds, when conversion of this file began.
            PreferenceUtils.putLong(this, KEY_ENCODE_START, System.currentTimeMillis());
            String name = new File(avi).getName();
            File mp4 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + MP4_DIR
                    + name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')) + ".mp4");
            File tmp = new File(mp4.getPath() + ".part");
            try {
                mp4.getParentFile().mkdirs();
                new AviConverter().convert(new File(avi), tmp);
                if (!tmp.renameTo(mp4)) {
                    throw new IOException("cannot write " + mp4);
                }
                sendBroadcast(new Intent(ACTION_ENCODING_SUCCESS));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot convert " + avi, e);
                tmp.delete();
            }
        }
    }

    /**
     * Reads the RIFF chunks of an AVI, decodes each frame of its first video stream and encodes it again, and copies
     * the samples of its first sound stream if that is PCM; a chunk cut short (a recording that stopped on power loss)
     * ends the video there.
     */
    static class AviConverter {
        private FileChannel in;
        /**
         * streams counts strh headers from -1, so the first stream gets index 0. video and audio
         * stay -1 until their header is found. rate and scale start at 25 and 1 until a video
         * header replaces them, and width and height come from the video strf.
         */
        private int streams = -1, video = -1, audio = -1, rate = 25, scale = 1, width, height;
        private final JpegDecoder jpeg = new JpegDecoder();
        private final H264Encoder h264 = H264Encoder.createH264Encoder();
        private MP4Muxer muxer;
        private MuxerTrack track;
        private PCMMP4MuxerTrack sound;
        private int frameNo;

        /**
         * Fields are never reset, so each converter handles exactly one file; encodeQueue creates
         * a new one per path.
         */
        void convert(File avi, File mp4) throws IOException {
            try (FileChannel src = new FileInputStream(avi).getChannel();
                 SeekableByteChannel out = NIOUtils.writableChannel(mp4)) {
                in = src;
                muxer = MP4Muxer.createMP4MuxerToChannel(out);
                walk(0, in.size());
                // The video track is created on the first frame, so a file with no frames ends
                // here and the caller deletes the part file.
                if (track == null) {
                    throw new IOException("no video frames in " + avi);
                }
                muxer.finish();
            }
        }

        /**
         * Packs four characters little-endian, matching the ids read through the little-endian
         * header buffer. Example: for "RIFF", 'R' lands in the lowest byte.
         */
        private static int fourcc(String s) {
            return s.charAt(0) | s.charAt(1) << 8 | s.charAt(2) << 16 | s.charAt(3) << 24;
        }

        private void walk(long pos, long end) throws IOException {
            ByteBuffer head = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            // A full 8-byte header is needed, so fewer trailing bytes are ignored.
            while (pos + 8 <= end) {
                head.clear();
                in.read(head, pos);
                head.flip();
                int id = head.getInt();
                // The size is an unsigned 32-bit field, so it is masked into a long.
                long size = head.getInt() & 0xffffffffL;
                // Example: video stream 0 gives "00dc", and audio stream 1 gives "01wb" below.
                int videoChunk = fourcc(String.format(Locale.US, "%02ddc", video));
                if (id == fourcc("RIFF") || id == fourcc("LIST")) {
                    // A RIFF or LIST body starts after its id, its size and a 4-byte form type,
                    // hence +12. Its end is clipped to the parent's, so a cut-short list stops
                    // where the outer range stops.
                    walk(pos + 12, Math.min(end, pos + 8 + size));
                } else if (pos + 8 + size <= end && (id == fourcc("strh") || id == fourcc("strf")
                        || video >= 0 && id == videoChunk
                        || sound != null && id == fourcc(String.format(Locale.US, "%02dwb", audio)))) {
                    // Only wanted chunks whose whole body fits in the range are read. A cut-short
                    // chunk is skipped, and the step below moves pos past end, which stops the
                    // loop.
                    ByteBuffer data = ByteBuffer.allocate((int) size).order(ByteOrder.LITTLE_ENDIAN);
                    in.read(data, pos + 8);
                    data.flip();
                    if (id == fourcc("strh")) {
                        streams++;
                        // The first "vids" header sets the video index and timebase, giving
                        // rate/scale frames per second. Example: 30000/1001 gives about 29.97.
                        // Math.max keeps both at least 1.
                        if (video < 0 && data.getInt(0) == fourcc("vids")) {
                            video = streams;
                            scale = Math.max(1, data.getInt(20));
                            rate = Math.max(1, data.getInt(24));
                        } else if (audio < 0 && data.getInt(0) == fourcc("auds")) {
                            audio = streams;
                        }
                    } else if (id == fourcc("strf")) {
                        // Width is read at offset 4 and height at offset 8; the height can be
                        // negative, so its absolute value is used. Only the first video format is
                        // taken.
                        if (streams == video && width == 0) {
                            width = data.getInt(4);
                            height = Math.abs(data.getInt(8));
                        } else if (streams == audio && sound == null && data.getShort(0) == 1) {
                            int bits = data.getShort(14);
                            sound = muxer.addPCMAudioTrack(
                                    new AudioFormat(data.getInt(4), bits, data.getShort(2), bits > 8, false));
                        }
                    } else if (id != videoChunk) {
                        // Reaching here means the chunk is the sound chunk, and sound is non-null
                        // because of the check above.
                        sound.addSamples(data);
                    } else if (size > 0) {
                        // Zero-size video chunks are skipped. The frame is read big-endian so that
                        // the marker check compares the bytes in file order.
                        frame(data.order(ByteOrder.BIG_ENDIAN));
                    }
                }
                // Chunk bodies are padded to an even length. Example: size 7 moves pos on by 8 + 7
                // + 1 = 16.
                pos += 8 + size + (size & 1);
            }
        }

        private void frame(ByteBuffer data) throws IOException {
            // Every frame must begin with 0xFFD8; the first frame that doesn't aborts the whole
            // file.
            if (data.getShort(0) != (short) 0xFFD8) {
                throw new IOException("video frame " + frameNo + " is not Motion JPEG");
            }
            Picture pic = jpeg.decodeFrame(data,
                    Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV444J).getData());
            Picture yuv = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.YUV420J);
            ColorUtil.getTransform(pic.getColor(), ColorSpace.YUV420J).transform(pic, yuv);
            yuv.setCrop(new Rect(0, 0, width, height));
            VideoEncoder.EncodedFrame ef = h264.encodeFrame(yuv, ByteBuffer.allocate(h264.estimateBufferSize(yuv)));
            if (track == null) {
                // Created on the first frame, after strf has set width and height.
                track = muxer.addVideoTrack(Codec.H264,
                        VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
            }
            // The timestamp is frameNo*scale in a timescale of rate, with a duration of scale.
            // Example: with rate 25 and scale 1, frame 10 sits at 10/25 = 0.4 s.
            track.addFrame(Packet.createPacket(ef.getData(), (long) frameNo * scale, rate, scale, frameNo,
                    ef.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            frameNo++;
        }
    }
}
