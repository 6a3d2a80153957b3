/* Stand-in for React Native's ReadableMap: a JavaScript object handed to a module. */
package com.facebook.react.bridge;

public interface ReadableMap {
    /**
     * React Native's ReadableMap also reads numbers, arrays and nested maps.
     */
    boolean hasKey(String name);

    String getString(String name);

    boolean getBoolean(String name);
}
