/*
 * React Native package that gives the bridge one ReactNativeAliDnsModule built on the React
 * context.
 */
package com.dortevex.reactnativealidns

import com.facebook.react.NativeModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class ReactNativeAliDnsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ReactNativeAliDnsModule(reactContext))
}
