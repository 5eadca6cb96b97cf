package com.soltador.skfappkit

import android.util.Base64

import java.security.Key

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * Encrypts text to Base64 and back with the given transformation. With useIv the random
 * initialisation vector of the encryption goes in front of the text, separated by IV_SEPARATOR.
 */
class CipherWrapper(transformation: String) {

    private val cipher: Cipher = Cipher.getInstance(transformation)

    fun encrypt(data: String, key: Key?, useIv: Boolean): String {
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encrypted = Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
        return if (useIv) Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + IV_SEPARATOR + encrypted else encrypted
    }

    fun decrypt(data: String, key: Key?, useIv: Boolean): String {
        val encrypted = if (useIv) {
            val iv = Base64.decode(data.substringBefore(IV_SEPARATOR), Base64.NO_WRAP)
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            data.substringAfter(IV_SEPARATOR)
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key)
            data
        }
        return String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)))
    }

    companion object {
        private const val IV_SEPARATOR = "]"
    }
}
