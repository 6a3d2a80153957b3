/*
 * Abstract face-algorithm contract: init receives the context, the settings and the callback that
 * results go back through, and processImage then takes frames one at a time. The abstract methods
 * carry no behaviour of their own, so every rule about timing and state lives in a subclass.
 */
package com.alrodor.identity.base;

import android.content.Context;

import com.alrodor.identity.base.algorithm.IDFrame;
import com.alrodor.identity.base.algorithm.IdentityAlgConfig;

/**
 * An identity face algorithm, loaded by name through IdentityServiceManager.
 */
public abstract class BaseIdentityFaceService {
    public abstract boolean init(Context context, IdentityAlgConfig config, IdentityFaceCallback callback);

    public abstract void processImage(IDFrame frame);

    /** Starts or stops the far/near action. */
    public abstract void setFarNeatAction(boolean start);

    public abstract void reset();

    public abstract void release();
}
