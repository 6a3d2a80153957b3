/*
 * checkAndSetChameleon starts the phase and lowers the exposure of the camera given to setCamera.
 * checkChameleonFrame counts frames down and restores the exposure on the last one, and
 * resetChameleonFlag allows another run. The instance lock guards all state, and the camera must
 * be set before the phase starts for exposure to change.
 */
package com.alrodor.identity.face.utils;

import android.hardware.Camera;

import com.alrodor.identity.base.CameraData;

/**
 * A dark-frame phase of a set number of frames, run at most once: the preview is darkened with
 * the lowest exposure compensation and restored when the phase ends.
 */
public class ChameleonHelper {
    private Camera camera;
    private boolean started;
    private boolean running;
    private int framesLeft;
    private int savedExposure;

    /**
     * Returns false when a phase has already started since the last reset, even if that phase has
     * ended.
     */
    public synchronized boolean checkAndSetChameleon(int frames) {
        if (started) {
            return false;
        }
        started = true;
        running = true;
        framesLeft = frames;
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            savedExposure = p.getExposureCompensation();
            p.setExposureCompensation(p.getMinExposureCompensation());
            camera.setParameters(p);
        }
        return true;
    }

    public synchronized boolean isChameleonBeginning() {
        return running;
    }

    // True only on the frame that ends the phase.
    public synchronized boolean checkChameleonFrame(CameraData frame) {
        // The decrement happens before the test: with frames = 3, the first two calls return false
        // and the third ends the phase. A count of 0 or less ends it on the first frame.
        if (!running || --framesLeft > 0) {
            return false;
        }
        stop();
        return true;
    }

    public synchronized void setCamera(Camera camera) {
        this.camera = camera;
    }

    public synchronized void resetChameleonFlag() {
        if (running) {
            stop();
        }
        started = false;
        framesLeft = 0;
        // Also forgets the camera, so setCamera must be called again before the next phase can
        // change exposure.
        camera = null;
    }

    /**
     * Puts back the exposure saved at the start; with no camera, only the flag changes.
     */
    private void stop() {
        running = false;
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setExposureCompensation(savedExposure);
            camera.setParameters(p);
        }
    }
}
