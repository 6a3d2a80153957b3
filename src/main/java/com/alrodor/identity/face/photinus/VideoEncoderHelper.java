/*
 * encode deletes any old file, runs write, and turns the outcome into one listener call, deleting
 * the file on every failure. write configures an H.264 encoder for NV12 input and creates a muxer
 * with the angle as an orientation hint. It then loops, feeding one converted frame into each free
 * input buffer and draining output until the end-of-stream flag comes back. The finally block
 * stops and releases the codec and the muxer on every path.
 */
package com.alrodor.identity.face.photinus;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * NV21 frames to an H.264 MP4 (MediaCodec + MediaMuxer), synchronously on the calling thread.
 */
public final class VideoEncoderHelper {
    private static final String MIME = "video/avc";
    /**
     * Each dequeue waits at most 10 ms before the loop moves on.
     */
    private static final long TIMEOUT_US = 10_000;

    private VideoEncoderHelper() {
    }

    /** Writes path (relative to the files dir) and reports the result to listener. */
    public static void encode(Context context, List<ByteBuffer> nv21Frames, int angle, int width, int height,
                              String path, VideoFormatConfig format, OnVideoWriteListener listener) {
        File file = new File(context.getFilesDir(), path);
        String error;
        try {
            // Deleting first means a failure never leaves the previous session's video in place as
            // if it were new.
            file.delete();
            // An empty list is reported as an error before any codec is created.
            error = nv21Frames.isEmpty() ? "no frames"
                    : write(nv21Frames, angle, width, height, file, format);
        } catch (MediaCodec.CodecException e) {
            error = "codec error: " + e.getMessage();
        } catch (Throwable t) {
            // Every other throwable goes to onException, including a muxer IOException and a
            // BufferUnderflowException from a short frame.
            file.delete();
            listener.onException(t);
            return;
        }
        // null means write finished and stopped the muxer.
        if (error == null) {
            listener.onVideoWriteSuccess(Uri.fromFile(file));
        } else {
            file.delete();
            listener.onVideoWriteError(error);
        }
    }

    // Returns null on success, or why the codec could not take the frames.
    private static String write(List<ByteBuffer> frames, int angle, int width, int height, File file,
                                VideoFormatConfig format) throws IOException {
        MediaCodec codec;
        try {
            // A missing H.264 encoder is reported as an ordinary error, not thrown.
            codec = MediaCodec.createEncoderByType(MIME);
        } catch (IOException | IllegalArgumentException e) {
            return "no encoder: " + e.getMessage();
        }
        MediaMuxer muxer = null;
        // True only between muxer.start and muxer.stop, so the finally block knows whether stop is
        // still owed.
        boolean muxing = false;
        try {
            MediaFormat mf = MediaFormat.createVideoFormat(MIME, width, height);
            // This colour format takes U before V in the interleaved plane, which is why every
            // frame goes through toNv12.
            mf.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mf.setInteger(MediaFormat.KEY_BIT_RATE, format.bitRate);
            mf.setInteger(MediaFormat.KEY_FRAME_RATE, format.frameRate);
            mf.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, format.keyFrameInterval);
            codec.configure(mf, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer is created after codec.start, so a configure failure leaves muxer null and
            // finally only has the codec to release.
            muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The pixels are not rotated; the angle is stored only as a header hint in the MP4.
            muxer.setOrientationHint(angle);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            int next = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        // Timestamps are evenly spaced from the frame index: at 15 fps, frame 3
                        // gets 3 * 1,000,000 / 15 = 200,000 µs. The long literal keeps the product
                        // from overflowing int.
                        long pts = next * 1_000_000L / format.frameRate;
                        // After the last frame, the next free buffer carries the end-of-stream
                        // flag with no data, and inputDone stops further input dequeues.
                        if (next == frames.size()) {
                            codec.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            byte[] nv12 = toNv12(frames.get(next++), width, height);
                            ByteBuffer ib = codec.getInputBuffer(in);
                            // clear sets position 0 and limit to capacity, so remaining is the
                            // whole buffer.
                            ib.clear();
                            // An input buffer smaller than a frame ends write with an error, and
                            // finally still cleans up the codec and the muxer.
                            if (nv12.length > ib.remaining()) {
                                return "frame of " + nv12.length + " bytes exceeds the input buffer of "
                                        + ib.remaining();
                            }
                            ib.put(nv12);
                            codec.queueInputBuffer(in, 0, nv12.length, pts, 0);
                        }
                    }
                }
                // Output is polled on every pass, even while input is still pending, so draining
                // and feeding move forward together.
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The format-change event comes before any encoded data. The track is added and
                // the muxer started only at that point, because a MediaMuxer takes no new tracks
                // after start.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxing = true;
                } else if (out >= 0) {
                    // Codec-config buffers are skipped because the muxer already has them from the
                    // output format. Empty buffers and any output before the muxer started are
                    // dropped too.
                    if (muxing && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer ob = codec.getOutputBuffer(out);
                        // Limits the buffer to this sample's bytes before it goes to the muxer.
                        ob.position(info.offset).limit(info.offset + info.size);
                        muxer.writeSampleData(track, ob, info);
                    }
                    // Every dequeued output buffer is handed back, written or not, or the codec
                    // runs out of buffers.
                    codec.releaseOutputBuffer(out, false);
                    // The loop ends only when the end-of-stream flag, queued after the last frame,
                    // comes back out of the codec.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Without a format-change event nothing was muxed, so the file counts as failed.
            if (!muxing) {
                return "encoder gave no output";
            }
            // Cleared before stop, so that if stop throws, finally will not try to stop the muxer
            // a second time.
            muxing = false;
            muxer.stop();
            return null;
        } finally {
            try {
                // stop throws IllegalStateException when the codec never reached the running
                // state; release must still run.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            if (muxer != null) {
                try {
                    // Only stops a muxer that started and was not stopped on the success path, for
                    // example after the early return on the buffer size.
                    if (muxing) {
                        muxer.stop();
                    }
                } catch (IllegalStateException ignored) {
                }
                muxer.release();
            }
        }
    }

    // NV21 (Y, then VU pairs) to NV12 (Y, then UV pairs). Reads from index 0 of a duplicate,
    // so the caller's buffer position is neither used nor moved.
    private static byte[] toNv12(ByteBuffer nv21, int width, int height) {
        // One full Y plane plus a half-size interleaved chroma plane: 640x480 gives 307,200 * 3 /
        // 2 = 460,800 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        ByteBuffer src = nv21.duplicate();
        src.clear();
        // Throws BufferUnderflowException when the source's capacity is smaller than out; any
        // extra bytes are ignored.
        src.get(out);
        // Swaps each byte pair after the Y plane, so at 640x480 the pair at 307200 and 307201
        // turns from V,U into U,V. The i + 1 bound skips a trailing odd byte.
        for (int i = width * height; i + 1 < out.length; i += 2) {
            byte v = out[i];
            out[i] = out[i + 1];
            out[i + 1] = v;
        }
        return out;
    }
}
