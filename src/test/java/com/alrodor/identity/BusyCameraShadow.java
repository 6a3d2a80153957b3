/*
 * Robolectric shadow whose Camera.open always throws. AndroidCameraImpl.startCamera then takes its
 * error path and reports code 101.
 */
package com.alrodor.identity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** A camera that another app holds: opening it fails. */
@Implements(Camera.class)
public class BusyCameraShadow extends ShadowCamera {
    @Implementation
    protected static Camera open(int id) {
        throw new RuntimeException("camera " + id + " is busy");
    }
}
