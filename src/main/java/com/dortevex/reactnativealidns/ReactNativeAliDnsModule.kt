/*
 * Exposes an Alibaba DNS resolver to React Native through the shared DNSResolver singleton. init
 * configures it, and the other methods use DNSResolver.getInstance(), so init should run first.
 * Every method resolves its promise, and getIP never rejects.
 */
package com.dortevex.reactnativealidns

import com.alibaba.pdns.DNSResolver
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeAliDnsModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = NAME

  @ReactMethod
  fun init(accountId: String, accessKeyId: String, accessKeySecret: String, promise: Promise) {
    // A blank argument falls back to its matching companion constant, so JS may pass empty
    // strings.
    var accId = accountId
    if (accountId.isBlank()) accId = ACCOUNT_ID

    var keyId = accessKeyId
    if (keyId.isBlank()) keyId = ACCESS_KEY_ID

    var keySecret = accessKeySecret
    if (keySecret.isBlank()) keySecret = ACCESS_KEY_SECRET

    DNSResolver.Init(
      currentActivity,
      accId, keyId, keySecret
    )
    // Lookups use IPv4 only, over http on port 80, and the cache is capped at CACHE_MAX_NUMBER
    // (100) entries.
    DNSResolver.setEnableIPv6(false)
    DNSResolver.setSchemaType("http")
    DNSResolver.setSpeedPort(80)
    DNSResolver.getInstance().setMaxCacheSize(CACHE_MAX_NUMBER)

    promise.resolve(true)
  }

  @ReactMethod
  fun preLoadIPV44Domains(hosts: String, promise: Promise) {
    DNSResolver.getInstance()
      .preLoadDomains("1", hosts.split(",").dropLastWhile { it.isEmpty() }.toTypedArray())

    promise.resolve(true)
  }

  @ReactMethod
  fun getIP(host: String?, promise: Promise) {
    try {
      val result = DNSResolver.getInstance().getIPV4ByHost(host)
      if (result != null) {
        promise.resolve(result)
        return
      }

      // If there is no address or an exception occurs, the promise resolves with the given host,
      // which may be null.
      promise.resolve(host)
    } catch (e: Exception) {
      promise.resolve(host)
    }
  }

  companion object {
    const val NAME: String = "ReactNativeAliDns"
    const val ACCOUNT_ID: String = "YOUR_ACCOUNT_ID"
    const val ACCESS_KEY_ID: String = "YOUR_ACCESS_KEY_ID"
    const val ACCESS_KEY_SECRET: String = "YOUR_ACCESS_KEY_SECRET"
    const val CACHE_MAX_NUMBER: Int = 100

  }
}
