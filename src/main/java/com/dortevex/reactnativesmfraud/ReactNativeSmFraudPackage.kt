/*
 * Exposes a single native module, ReactNativeSmFraudModule, to React Native for each React
 * context.
 */
package com.dortevex.reactnativesmfraud

import com.facebook.react.NativeModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class ReactNativeSmFraudPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ReactNativeSmFraudModule(reactContext))
}
