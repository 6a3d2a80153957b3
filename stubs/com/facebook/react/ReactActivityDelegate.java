/*
 * Stand-in for React Native's activity delegate: it starts the application's React host for the
 * main component and puts an empty root view on the screen. No JavaScript runs.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    protected void onCreate(Bundle savedInstanceState) {
        getReactNativeHost().getReactContext();
        // An empty FrameLayout, where React Native's delegate sets a ReactRootView running the
        // main component.
        mActivity.setContentView(new FrameLayout(mActivity));
    }

    protected void onResume() {
        ReactApplicationContext context = getReactNativeHost().getReactContext();
        context.onHostResume(mActivity);
    }
}
