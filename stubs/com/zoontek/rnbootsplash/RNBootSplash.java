/*
 * Stand-in for react-native-bootsplash (its Android code ships only as source inside an npm
 * package built against React Native): it applies the boot theme, whose window background is the
 * splash screen.
 */
package com.zoontek.rnbootsplash;

import android.app.Activity;

public final class RNBootSplash {
    private RNBootSplash() {
    }

    public static void init(Activity activity, int themeResId) {
        // Only the theme is set here, whereas the library also keeps the splash shown until it is
        // hidden from JavaScript.
        activity.setTheme(themeResId);
    }
}
