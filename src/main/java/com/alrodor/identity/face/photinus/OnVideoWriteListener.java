/*
 * VideoEncoderHelper.encode reports one outcome per call through this listener: success with the
 * file's Uri, an error message, or an exception.
 */
package com.alrodor.identity.face.photinus;

import android.net.Uri;

public interface OnVideoWriteListener {
    void onVideoWriteSuccess(Uri video);

    void onVideoWriteError(String message);

    void onException(Throwable t);
}
