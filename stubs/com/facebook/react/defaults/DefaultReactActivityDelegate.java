/* Stand-in for React Native's default delegate; the flag chooses the renderer, which is not run here. */
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        // The fabricEnabled flag is ignored here, whereas React Native's delegate keeps it to
        // decide whether the Fabric renderer is used.
        super(activity, mainComponentName);
    }
}
