/*
 * Launches MainActivity with the package's own launch intent, which Robolectric's setup() drives
 * through create, start and resume. It then prints the launcher component, the background's
 * layers, the React component name, the native module names and the context's current activity.
 * Nothing is asserted, so the run fails only where a cast or a !! does.
 */
package com.runner

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import com.facebook.react.ReactApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app under Robolectric as a launcher would, and prints what it holds (see README). */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    val layers = activity.window.decorView.background as LayerDrawable
    val context = (app as ReactApplication).reactNativeHost.reactContext
    println("launcher activity: ${intent.component!!.className} (finishing: ${activity.isFinishing})")
    // %08X prints the colour as eight hex digits with alpha first, so an opaque 0xFF102030 shows
    // as #FF102030.
    println("window background: colour #%08X with %d layer(s), logo: %s".format(
        (layers.getDrawable(0) as ColorDrawable).color, layers.numberOfLayers, layers.getDrawable(1).javaClass.simpleName))
    println("React component: ${activity.reactActivityDelegate.mainComponentName}")
    println("native modules: ${context.nativeModules.keys.joinToString()}")
    println("current activity: ${context.currentActivity?.javaClass?.name}")
  }
}
