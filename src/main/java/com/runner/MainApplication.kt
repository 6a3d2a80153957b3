/*
 * Application that serves React Native one host whose package list registers the encrypt, fraud
 * and DNS native packages.
 */
package com.runner

import android.app.Application
import com.dortevex.reactnativealidns.ReactNativeAliDnsPackage
import com.dortevex.reactnativeencrypt.ReactNativeEncryptPackage
import com.dortevex.reactnativesmfraud.ReactNativeSmFraudPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {

  /**
   * Built once per application, so getReactNativeHost always returns the same host.
   */
  private val host: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> =
            listOf(ReactNativeEncryptPackage(), ReactNativeSmFraudPackage(), ReactNativeAliDnsPackage())
      }

  override fun getReactNativeHost(): ReactNativeHost = host
}
