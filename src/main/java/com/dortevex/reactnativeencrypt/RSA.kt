/*
 * Encrypts and decrypts UTF-8 text with RSA and PKCS#1 v1.5 padding, block by block, and joins the
 * outputs. encrypt cuts plaintext into pieces of the modulus bytes minus 11, and each piece
 * becomes one ciphertext block of modulus length. decrypt therefore cuts the joined ciphertext at
 * the modulus length, so both sides need a matching key pair.
 */
package com.dortevex.reactnativeencrypt

import java.io.ByteArrayOutputStream
import java.security.Key
import java.security.KeyFactory
import java.security.interfaces.RSAKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/** RSA/ECB/PKCS1Padding over Base64 text, with keys given as PEM bodies. */
object RSA {
  private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
  /**
   * PKCS#1 v1.5 padding needs at least 11 bytes. A 2048-bit key of 256 bytes therefore takes up to
   * 245 plaintext bytes per block.
   */
  private const val PADDING_BYTES = 11

  /** Encrypts [content] with the X.509 public key body [key], in blocks of (key bytes - 11). */
  @Throws(Exception::class)
  fun encrypt(content: String?, key: String): String {
    val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodeKey(key)))
    val data = content!!.toByteArray(Charsets.UTF_8)
    return Base64.getEncoder().encodeToString(doFinal(Cipher.ENCRYPT_MODE, publicKey, data, keyBytes(publicKey) - PADDING_BYTES))
  }

  /** Decrypts the Base64 [content] with the PKCS#8 private key body [key]. */
  @Throws(Exception::class)
  fun decrypt(content: String?, key: String): String {
    val privateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(decodeKey(key)))
    val data = Base64.getDecoder().decode(content!!)
    return String(doFinal(Cipher.DECRYPT_MODE, privateKey, data, keyBytes(privateKey)), Charsets.UTF_8)
  }

  // The PEM body comes with its lines joined by '\r'; the MIME decoder skips those.
  private fun decodeKey(key: String): ByteArray = Base64.getMimeDecoder().decode(key)

  /**
   * Rounds bits up to whole bytes: 2048 bits gives (2048 + 7) / 8 = 256.
   */
  private fun keyBytes(key: Key): Int = ((key as RSAKey).modulus.bitLength() + 7) / 8

  private fun doFinal(mode: Int, key: Key, data: ByteArray, blockSize: Int): ByteArray {
    val cipher = Cipher.getInstance(TRANSFORMATION)
    cipher.init(mode, key)
    val out = ByteArrayOutputStream()
    var offset = 0
    // Each chunk gets its own doFinal. Empty data runs no block and gives an empty array.
    while (offset < data.size) {
      val length = minOf(blockSize, data.size - offset)
      out.write(cipher.doFinal(data, offset, length))
      offset += length
    }
    return out.toByteArray()
  }
}
