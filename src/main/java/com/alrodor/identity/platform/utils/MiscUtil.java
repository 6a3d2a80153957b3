/*
 * Helpers that read a text asset and close streams without throwing.
 */
package com.alrodor.identity.platform.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MiscUtil {
    private MiscUtil() {
    }

    /** The asset's text (UTF-8), or null when it cannot be read. */
    public static String readAssetsFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end and never 0 for a 4096-byte buffer, so the loop ends only
            // at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        } finally {
            // Also runs when open failed and in is still null, which safeClose ignores.
            safeClose(in);
        }
    }

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
