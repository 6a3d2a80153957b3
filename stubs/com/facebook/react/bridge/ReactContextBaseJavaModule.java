/* Stand-in for React Native's base class of Java and Kotlin native modules. */
package com.facebook.react.bridge;

import android.app.Activity;

import com.facebook.react.NativeModule;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * Not exposed here; React Native offers getReactApplicationContext.
     */
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
