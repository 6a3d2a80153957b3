/*
 * Reflective factory that turns a class name into a new instance.
 */
package com.alrodor.identity.base.api;

public final class IdentityServiceManager {
    private IdentityServiceManager() {
    }

    /** A new instance of the named class, or null when it is absent or not a {@code type}. */
    public static <T> T getIdentityService(String className, Class<T> type) {
        try {
            Class<?> c = Class.forName(className);
            // The class needs an accessible no-argument constructor. A class of the wrong type
            // gives null without being instantiated, and a constructor that throws also ends as
            // null.
            return type.isAssignableFrom(c) ? type.cast(c.getDeclaredConstructor().newInstance()) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
