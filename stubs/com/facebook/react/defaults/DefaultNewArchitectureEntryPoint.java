/* Stand-in for React Native's New Architecture switch: off, as nothing here renders. */
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
    /**
     * Fixed false; in React Native, load() can turn it on.
     */
    public static final boolean fabricEnabled = false;

    private DefaultNewArchitectureEntryPoint() {
    }
}
