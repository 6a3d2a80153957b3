/*
 * Stand-in for React Native's host activity (react-android runs on Android-native code, not on
 * this JVM). It creates the activity's delegate, runs it, and hands the activity to the React
 * context on resume. No JavaScript runs and nothing is rendered.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate mDelegate;

    /** The name of the main component registered from JavaScript. */
    protected abstract String getMainComponentName();

    protected abstract ReactActivityDelegate createReactActivityDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, so getReactActivityDelegate is null before onCreate; React Native's activity
        // makes it in its constructor.
        mDelegate = createReactActivityDelegate();
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    public ReactActivityDelegate getReactActivityDelegate() {
        return mDelegate;
    }
}
