/*
 * Launches MainActivity as a launcher would and checks its background layers, the CoinMbc
 * component name, the registered native modules and the context's current activity.
 */
package com.runner

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import org.robolectric.RuntimeEnvironment
import com.facebook.react.ReactApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun launcherStartsTheReactAppUnderTheBootTheme() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    val background = activity.window.decorView.background as LayerDrawable
    assertEquals(app.getColor(R.color.bootsplash_background), (background.getDrawable(0) as ColorDrawable).color)
    assertTrue(background.getDrawable(1) is BitmapDrawable)
    assertEquals("CoinMbc", activity.reactActivityDelegate.mainComponentName)
    val context = (app as ReactApplication).reactNativeHost.reactContext
    // The keys are compared as a list, so order counts: the context keeps modules in insertion
    // order, package by package as the host registers them.
    assertEquals(listOf("Encrypt", "ReactNativeSmFraud", "ReactNativeAliDns"), context.nativeModules.keys.toList())
    // The delegate's onResume sets this, and setup() runs resume, so a run stopping at create()
    // would leave it null.
    assertEquals(activity, context.currentActivity)
  }
}
