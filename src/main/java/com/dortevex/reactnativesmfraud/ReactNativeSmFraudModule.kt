/*
 * Connects React Native JavaScript to the SmAntiFraud SDK on Android. create copies the options
 * present in a JS map onto an SmOption and registers a callback that settles the caller's promise
 * with the server smid or an error code. It then starts the SDK with the current activity.
 * getDeviceId reads the SDK's device id on its own.
 */
package com.dortevex.reactnativesmfraud

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ishumei.smantifraud.SmAntiFraud

class ReactNativeSmFraudModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * JavaScript finds this module through NativeModules under this name.
   */
  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun create(params: ReadableMap, promise: Promise) {

    val smOption = SmAntiFraud.SmOption()
    // The promise passed to create is settled only from this callback, so it must be attached
    // before SmAntiFraud.create runs.
    smOption.serverIdCallback = object : SmAntiFraud.IServerSmidCallback {
      override fun onSuccess(smid: String) {
        promise.resolve(smid)
      }
      override fun onError(code: Int) {
        // The SDK's numeric error code becomes the rejection code string, e.g. 5 becomes "5".
        promise.reject(code.toString(), "[SM_SDK] init error")
      }
    }
    // Null or blank strings are skipped, so an empty organization leaves the SmOption default in
    // place.
    if (!params.getString(OPTION_ORG).isNullOrBlank()) {
      smOption.organization = params.getString(OPTION_ORG)
    }
    if (!params.getString(OPTION_APPID).isNullOrBlank()) {
      smOption.appId = params.getString(OPTION_APPID)
    }
    if (!params.getString(OPTION_PUBLICKEY).isNullOrBlank()) {
      smOption.publicKey = params.getString(OPTION_PUBLICKEY)
    }
    if (!params.getString(OPTION_AREA).isNullOrBlank()) {
      smOption.area = params.getString(OPTION_AREA)
    }
    if (!params.getString(OPTION_CHANNEL).isNullOrBlank()) {
      smOption.channel = params.getString(OPTION_CHANNEL)
    }
    if (!params.getString(OPTION_URL).isNullOrBlank()) {
      smOption.url = params.getString(OPTION_URL)
    }
    if (!params.getString(OPTION_CONFURL).isNullOrBlank()) {
      smOption.confUrl = params.getString(OPTION_CONFURL)
    }
    // Booleans have no blank state, so they are copied whenever the key is present, false
    // included.
    if (params.hasKey(OPTION_CLOUDCONF)) {
      smOption.cloudConf = params.getBoolean(OPTION_CLOUDCONF)
    }
    if (params.hasKey(OPTION_TRANSPORT)) {
      smOption.transport = params.getBoolean(OPTION_TRANSPORT)
    }
    if (params.hasKey(OPTION_USE_HTTPS)) {
      smOption.usingHttps = params.getBoolean(OPTION_USE_HTTPS)
    }

    SmAntiFraud.create(currentActivity, smOption)
  }

  @ReactMethod
  fun getDeviceId(promise: Promise) {
    val deviceId = SmAntiFraud.getDeviceId()
    // A null or blank id rejects with code "-1", not an empty resolve.
    if (deviceId.isNullOrBlank()) {
      promise.reject("-1", "[SM_SDK] deviceId is null")
    } else {
      promise.resolve(deviceId)
    }
  }

  companion object {
    const val NAME = "ReactNativeSmFraud"
    const val OPTION_ORG = "organization"
    const val OPTION_APPID = "appId"
    /**
     * The JS key differs from the SmOption field name publicKey.
     */
    const val OPTION_PUBLICKEY = "publicKeyAndroid"
    const val OPTION_AREA = "area"
    const val OPTION_CHANNEL = "channel"
    const val OPTION_URL = "url"
    const val OPTION_CONFURL = "confUrl"
    const val OPTION_CLOUDCONF = "cloudConf"
    const val OPTION_TRANSPORT = "transport"
    const val OPTION_USE_HTTPS = "useHttps"
  }
}
