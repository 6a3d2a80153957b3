/*
 * Events from PhotinusEmulator to the screen: lock the camera settings, show each colour, signal
 * that recording is complete, hand over the written files, and report errors.
 */
package com.alrodor.identity.face.photinus;

import android.net.Uri;

public interface PhotinusCallbackListener {
    // Show this ARGB colour on screen.
    void onDisplayRGB(int rgb);

    void onHasEnoughFrames();

    // video is null when encoding failed.
    void onFilesReady(Uri video, Uri metadata);

    void onLockCameraParameterRequest();

    void onEncoderErrorReport(String message);

    void onTakePhotoErrorReport(String message);

    void onException(Throwable t);
}
