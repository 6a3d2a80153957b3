// Stands in for the native face algorithm's camera settings.
package com.dtf.toyger.base.algorithm;

import android.graphics.Rect;

public class ToygerCameraConfig {
    public float[] colorIntrin;
    public float[] depthIntrin;
    public float[] color2depthExtrin;
    public boolean isAligned;
    public Rect roiRect;
}
