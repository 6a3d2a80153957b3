/*
 * Packs NV21 frames into a zip of JPEG entries. Each frame is decoded to ARGB pixels in plain Java
 * and wrapped in a Bitmap, which then compresses straight into its open zip entry.
 */
package com.alrodor.identity.base.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Writes each NV21 frame as one JPEG entry (frame_0.jpg, ...). The frames stay unrotated; the
     * angle to show them upright is the zip's comment.
     */
    public static void zipFiles(List<ByteBuffer> buffers, File zipFile, int width, int height, int angle) throws Exception {
        // Try-with-resources finishes and closes the archive even when a frame fails, so an
        // exception leaves a zip that holds only the frames written before it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.setComment("angle=" + angle);
            for (int i = 0; i < buffers.size(); i++) {
                // duplicate reads from the buffer's own position to its limit without moving
                // either, so the caller's buffers can be read again afterwards.
                ByteBuffer buffer = buffers.get(i).duplicate();
                byte[] nv21 = new byte[buffer.remaining()];
                buffer.get(nv21);
                // Every frame must hold at least width * height * 3 / 2 bytes, or toArgb throws an
                // index exception; all frames share the one given size.
                Bitmap bitmap = Bitmap.createBitmap(toArgb(nv21, width, height), width, height, Bitmap.Config.ARGB_8888);
                zip.putNextEntry(new ZipEntry("frame_" + i + ".jpg"));
                // A false result from compress aborts the whole zip with an IOException that names
                // the frame.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, zip)) {
                    throw new IOException("JPEG encoding failed for frame " + i);
                }
                zip.closeEntry();
            }
        }
    }

    // NV21 (BT.601) to ARGB pixels, in Java: YuvImage has no encoder off a device.
    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            // Start of this row's chroma. The VU plane follows the Y plane, and each of its rows
            // serves two pixel rows: at 640x480, rows 2 and 3 both start at 307200 + 640 = 307840.
            int uvRow = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = nv21[j * width + i] & 0xFF;
                // i & ~1 rounds down to an even index, so pixels 4 and 5 share V at offset 4 and U
                // at offset 5. Subtracting 128 centres the chroma on zero.
                int v = (nv21[uvRow + (i & ~1)] & 0xFF) - 128;
                int u = (nv21[uvRow + (i & ~1) + 1] & 0xFF) - 128;
                // The coefficients are scaled by 1024 and shifted back, and the multiplication
                // binds before the shift. With y = 100 and v = 50, r = 100 + (71800 >> 10) = 170.
                int r = clamp(y + (1436 * v >> 10));
                int g = clamp(y - (352 * u + 731 * v >> 10));
                int b = clamp(y + (1815 * u >> 10));
                argb[j * width + i] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }
}
