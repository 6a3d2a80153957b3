/*
 * Calls each native module's methods directly and asserts on the recorded value or reject code,
 * answering through a Promise that only records what it gets. Every lookup first launches
 * MainActivity, and its delegate makes the host build the context and register all packages'
 * modules.
 */
package com.runner

import com.dortevex.reactnativealidns.ReactNativeAliDnsModule
import com.dortevex.reactnativeencrypt.ReactNativeEncryptModule
import com.dortevex.reactnativesmfraud.ReactNativeSmFraudModule
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.ishumei.smantifraud.SmAntiFraud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each module is taken from the React host by its JavaScript name, as the bridge calls it. */
@RunWith(RobolectricTestRunner::class)
class NativeModulesTest {
  /**
   * Keeps only the last resolved value and the reject code; the message is dropped, and a call
   * that never answers leaves both null.
   */
  class Answer : Promise {
    var value: Any? = null
    var code: String? = null
    override fun resolve(value: Any?) { this.value = value }
    override fun reject(code: String, message: String) { this.code = code }
  }

  private fun module(name: String): Any {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // An unknown name gives null here, which fails at once because the function returns non-null
    // Any.
    return (activity.application as ReactApplication).reactNativeHost.reactContext.getNativeModule(name)
  }

  /**
   * Returns the Answer after the block runs, so only an answer given before the call returns is
   * seen.
   */
  private fun call(block: (Answer) -> Unit) = Answer().also(block)

  @Test
  fun encryptRoundTripsTextLongerThanOneBlock() {
    val encrypt = module("Encrypt") as ReactNativeEncryptModule
    // Seven characters repeated 60 times gives 420 characters of plain text.
    val text = "secret ".repeat(60)
    val cipher = call { encrypt.apiEncrypt(text, it) }.value as String
    assertNotEquals(text, cipher)
    assertEquals(text, call { encrypt.apiDecode(cipher, it) }.value)
    assertEquals("-1", call { encrypt.apiDecode("no cipher", it) }.code)
  }

  @Test
  fun smFraudGivesTheDeviceIdOnlyAfterCreate() {
    val fraud = module("ReactNativeSmFraud") as ReactNativeSmFraudModule
    assertEquals("-1", call { fraud.getDeviceId(it) }.code)
    val blank = call { fraud.create(JavaOnlyMap.of("organization", " ", "appId", "app"), it) }
    assertEquals(SmAntiFraud.ERROR_NO_ORGANIZATION.toString(), blank.code)

    // useHttps goes in as a Boolean for getBoolean to cast back; the smid that create resolves
    // must match what getDeviceId gives afterwards.
    val smid = call { fraud.create(JavaOnlyMap.of("organization", "org", "appId", "app", "useHttps", false), it) }.value as String
    assertEquals(smid, call { fraud.getDeviceId(it) }.value)
  }

  @Test
  fun aliDnsResolvesOrAnswersTheHost() {
    val dns = module("ReactNativeAliDns") as ReactNativeAliDnsModule
    assertEquals(true, call { dns.init("", "", "", it) }.value)
    assertEquals(true, call { dns.preLoadIPV44Domains("localhost,", it) }.value)
    assertEquals("127.0.0.1", call { dns.getIP("localhost", it) }.value)
    // A name that does not resolve is expected back unchanged rather than as a rejection.
    assertEquals("no-such-host.invalid", call { dns.getIP("no-such-host.invalid", it) }.value)
  }
}
