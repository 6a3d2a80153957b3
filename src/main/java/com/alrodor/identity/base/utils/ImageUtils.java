/*
 * Saves a bitmap to a file as a quality-90 JPEG and never throws for I/O failures.
 */
package com.alrodor.identity.base.utils;

import android.graphics.Bitmap;

import com.alrodor.identity.base.log.xLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Writes the bitmap as a JPEG; a failure is logged. */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        // Try-with-resources closes the stream even when compress throws. Only IOException is
        // caught and logged, and that includes a failure to open the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            xLogger.e("saveBitmapToFile " + file + ": " + e);
        }
    }
}
