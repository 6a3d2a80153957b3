/*
 * Registers ReactNativeEncryptModule, created with the React context, as this package's only
 * native module.
 */
package com.dortevex.reactnativeencrypt

import com.facebook.react.NativeModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class ReactNativeEncryptPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ReactNativeEncryptModule(reactContext))
}
