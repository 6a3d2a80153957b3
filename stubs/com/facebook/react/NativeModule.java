/* Stand-in for React Native's NativeModule: a module JavaScript reaches by its name. */
package com.facebook.react;

public interface NativeModule {
    /**
     * Only getName; React Native's interface also declares initialize and invalidate.
     */
    String getName();
}
