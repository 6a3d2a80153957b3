/*
 * Names the phases of a face-capture session as a plain enum with no data.
 */
package com.alrodor.identity.face;

public enum WorkState {
    INIT,
    FACE_CAPTURING,
    FACE_CAPTURING_DARK,
    PHOTINUS,
    FACE_COMPLETED
}
