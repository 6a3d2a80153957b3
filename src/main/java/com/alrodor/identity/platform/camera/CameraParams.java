/*
 * Plain data with public fields; AndroidCameraImpl returns null instead of one.
 */
package com.alrodor.identity.platform.camera;

/** Intrinsics of the colour and depth cameras and the colour-to-depth extrinsics. */
public class CameraParams {
    public float[] color_intrin;
    public float[] depth_intrin;
    public float[] extrin;
    public boolean isAligned;
}
