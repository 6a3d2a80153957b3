/*
 * Holds one shared file-name constant in a class that cannot be instantiated.
 */
package com.alrodor.identity.face;

public final class ToygerConst {
    // Verification video, a file name under the app's files dir.
    public static final String TOYGER_VERIFY_VIDEO = "toyger_verify_video.mp4";

    private ToygerConst() {
    }
}
