/*
 * Exposes RSA encryption and decryption to React Native, with keys read from PEM assets.
 * apiEncrypt passes the public key body to RSA and apiDecode passes the private one. Both resolve
 * with the result or reject with code "-1" on any exception. Keys are reread on every call.
 */
package com.dortevex.reactnativeencrypt

import android.text.TextUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.BufferedReader
import java.io.InputStreamReader

class ReactNativeEncryptModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = NAME

  @ReactMethod
  fun apiEncrypt(content: String?, promise: Promise) {
    try {
      val key = getRSAKeyFromAssets("api_public.pem")
      promise.resolve(RSA.encrypt(content, key))
    } catch (e: Exception) {
      promise.reject("-1", e.toString())
    }
  }

  @ReactMethod
  fun apiDecode(content: String?, promise: Promise) {
    try {
      val rsaKey = getRSAKeyFromAssets("api_private.pem")
      promise.resolve(RSA.decrypt(content, rsaKey))
    } catch (e: Exception) {
      promise.reject("-1", e.toString())
    }
  }

  @Throws(Exception::class)
  private fun getRSAKeyFromAssets(fileName: String): String {
    if (TextUtils.isEmpty(fileName)) throw Exception("${fileName}文件不存在！")

    // currentActivity!! throws when no activity is attached, and the callers turn that into a
    // rejection.
    val inputStream = currentActivity!!.assets.open(fileName)


    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
    val sb = StringBuilder()
    // Skip blank lines and PEM header/footer lines
    bufferedReader.readLines().forEach {
      if (it.isNotBlank()) {
        if (!it.startsWith('-')) {
          sb.append(it)
          // Body lines are joined with '\r'. The final trim strips the trailing one, along with
          // any surrounding whitespace or control characters.
          sb.append('\r')
        }
      }
    }

    bufferedReader.close()
    inputStream.close()

    return sb.toString().trim { it <= ' ' }
  }

  companion object {
    const val NAME: String = "Encrypt"
  }
}
