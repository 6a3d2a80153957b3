/*
 * Runs a colour-flash recording. initialize picks the colour sequence, and begin asks the screen
 * to lock the camera and show the first colour. Each addFrame then records a frame tagged with the
 * current colour and moves on every framesPerColor frames. After the last colour, recording stops
 * and onHasEnoughFrames fires. takeNoPhotoAndComplete encodes the frames into an MP4 and writes a
 * JSON metadata file, and zipPhotinusFrames can export the frames as JPEGs. Every public method
 * locks the instance, so listener calls run while that lock is held.
 */
package com.alrodor.identity.face.photinus;

import android.content.Context;
import android.net.Uri;

import com.alrodor.identity.base.utils.ZipUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Colour-flash liveness: shows a sequence of colours, records the preview frames against the
 * colour on screen, then writes them as a video plus a metadata file of the colours.
 */
public class PhotinusEmulator {
    /**
     * Seven opaque colours taken cyclically by initialize: startColorIndex 5 with colorCount 4
     * picks entries 5, 6, 0 and 1.
     */
    private static final int[] PALETTE = {
            0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
    /**
     * Fixed names, so each session writes over the previous session's files.
     */
    private static final String VIDEO_NAME = "photinus_video.mp4";
    private static final String METADATA_NAME = "photinus_metadata.json";
    private static final String ZIP_NAME = "photinus_frames.zip";

    private Context context;
    private int width;
    private int height;
    private int angle;
    private int framesPerColor;
    private int[] colors;
    /**
     * Position in colors of the colour currently requested. framesInColor counts the frames
     * recorded under it and returns to 0 at each change.
     */
    private int colorIndex;
    private int framesInColor;
    /**
     * Set once every colour has its frames; from then until abandon, addFrame ignores every frame.
     */
    private boolean enough;
    /**
     * frames and frameColors grow in step, so entry k of frameColors is the colour requested when
     * frame k arrived.
     */
    private final List<PhotinusFrame> frames = new ArrayList<>();
    private final List<Integer> frameColors = new ArrayList<>();
    private PhotinusCallbackListener listener;

    /**
     * colorCount colours from the palette, from startColorIndex on; randomColors is not used.
     * Returns false when a size or count is not positive.
     */
    public synchronized boolean initialize(Context context, int width, int height, int angle, int startColorIndex,
                                           int colorCount, int framesPerColor, boolean randomColors) {
        // abandon runs first, so even a rejected call clears the previous session and leaves
        // colors null, which makes addFrame do nothing.
        abandon();
        // startColorIndex must not be negative: in Java, (-1 + 0) % 7 is -1, which would throw at
        // the palette lookup.
        if (width <= 0 || height <= 0 || colorCount <= 0 || framesPerColor <= 0) {
            return false;
        }
        this.context = context;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.framesPerColor = framesPerColor;
        colors = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            colors[i] = PALETTE[(startColorIndex + i) % PALETTE.length];
        }
        return true;
    }

    public synchronized void setCallbackListener(PhotinusCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Needs a successful initialize and a listener, or it throws. It does not reset the counters,
     * because initialize has already cleared them.
     */
    public synchronized void begin() {
        listener.onLockCameraParameterRequest();
        listener.onDisplayRGB(colors[0]);
    }

    public synchronized void addFrame(PhotinusFrame frame) {
        // Frames that arrive before initialize or after the last colour are dropped, not queued.
        if (colors == null || enough) {
            return;
        }
        frames.add(frame);
        // The tag is the colour last requested from the listener, not a colour confirmed on
        // screen.
        frameColors.add(colors[colorIndex]);
        // With framesPerColor 3 and two colours, frames 1 to 3 get the first colour and the third
        // switches to the second. Frames 4 to 6 get the second colour, and the sixth sets enough,
        // so colorCount * framesPerColor frames are kept in total.
        if (++framesInColor < framesPerColor) {
            return;
        }
        framesInColor = 0;
        if (++colorIndex < colors.length) {
            listener.onDisplayRGB(colors[colorIndex]);
        } else {
            enough = true;
            listener.onHasEnoughFrames();
        }
    }

    /** Writes the video and the metadata, then onFilesReady (video null when encoding failed). */
    public synchronized void takeNoPhotoAndComplete() {
        // Does nothing, and onFilesReady never fires, until initialize has supplied a context and
        // a listener is set.
        if (context == null || listener == null) {
            return;
        }
        // A one-element array lets the anonymous listener hand back the Uri. encode runs
        // synchronously, so video[0] is settled before it is read below.
        final Uri[] video = new Uri[1];
        // With no frames recorded, encode reports "no frames" through onEncoderErrorReport and
        // video stays null; the metadata is still written.
        VideoEncoderHelper.encode(context, buffers(), angle, width, height, VIDEO_NAME, VideoFormatConfig.L,
                new OnVideoWriteListener() {
                    @Override
                    public void onVideoWriteSuccess(Uri uri) {
                        video[0] = uri;
                    }

                    @Override
                    public void onVideoWriteError(String message) {
                        listener.onEncoderErrorReport(message);
                    }

                    @Override
                    public void onException(Throwable t) {
                        listener.onException(t);
                    }
                });
        Uri metadata = null;
        File metaFile = new File(context.getFilesDir(), METADATA_NAME);
        try (FileOutputStream out = new FileOutputStream(metaFile)) {
            // colors holds the chosen sequence and frameColors has one entry per recorded frame.
            // rotation comes from the first frame only, and is 0 when there are no frames.
            JSONObject json = new JSONObject()
                    .put("width", width).put("height", height).put("angle", angle)
                    .put("rotation", frames.isEmpty() ? 0 : frames.get(0).rotation)
                    .put("framesPerColor", framesPerColor)
                    .put("colors", new JSONArray(colors == null ? new int[0] : colors))
                    .put("frameColors", new JSONArray(frameColors));
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            metadata = Uri.fromFile(metaFile);
        } catch (Exception e) {
            listener.onException(e);
        }
        listener.onFilesReady(video[0], metadata);
    }

    /** Drops the recorded frames and the colour sequence. */
    public synchronized void abandon() {
        // Keeps context, size, angle, framesPerColor and the listener, so takeNoPhotoAndComplete
        // still works afterwards on the emptied lists.
        frames.clear();
        frameColors.clear();
        colors = null;
        colorIndex = 0;
        framesInColor = 0;
        enough = false;
    }

    /** Abandons; the files stay, and the next session writes over them. */
    public synchronized void discard() {
        abandon();
    }

    /** Zips the recorded frames as JPEGs beside path; returns the zip's path, or "". */
    public synchronized String zipPhotinusFrames(String path, int width, int height, int angle) {
        // With nothing recorded it returns the empty string and never touches the disk.
        if (frames.isEmpty()) {
            return "";
        }
        // The zip goes beside path, so "/a/b/video.mp4" gives "/a/b/photinus_frames.zip". A null
        // path, or one with no parent, falls back to the files dir, which needs a context from
        // initialize.
        File dir = path == null ? null : new File(path).getParentFile();
        File zip = new File(dir != null ? dir : context.getFilesDir(), ZIP_NAME);
        // Removes the previous session's archive before writing; after a failure a partly written
        // file may remain while "" is returned.
        zip.delete();
        try {
            // width, height and angle here are this method's arguments, not the values from
            // initialize, and must match the recorded frames' layout for decoding to work.
            ZipUtils.zipFiles(buffers(), zip, width, height, angle);
            return zip.getPath();
        } catch (Exception e) {
            if (listener != null) {
                listener.onException(e);
            }
            return "";
        }
    }

    /**
     * Wraps each frame's array without copying it. Every call makes fresh buffers at position 0,
     * so encode and zip can each read all the frames.
     */
    private List<ByteBuffer> buffers() {
        List<ByteBuffer> list = new ArrayList<>();
        for (PhotinusFrame f : frames) {
            list.add(ByteBuffer.wrap(f.bytes));
        }
        return list;
    }
}
