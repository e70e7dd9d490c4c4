/*
 * Keeps one session string in private shared preferences, encrypted with an AES-GCM key held in
 * the Android keystore under keyAlias. write creates the key on first use, encrypts the value and
 * commits a colon-separated envelope. read parses and checks that envelope, looks up the existing
 * key and decrypts. Both methods share the single preferences entry. Every read failure clears
 * that entry and returns null, so a bad value is dropped rather than tried again.
 */
package com.garrimex.mobile.android

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.garrimex.mobile.core.auth.SecureSessionStore

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

public class AndroidSecureSessionStore(
    context: Context,
    preferencesName: String,
    private val keyAlias: String,
) : SecureSessionStore {
    private val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    override fun write(value: String) {
        // The cipher chooses the IV itself because the key requires randomized encryption, so the
        // IV is read back after init. Any failure wipes the stored session before throwing.
        val encrypted = try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
            cipher.iv to cipher.doFinal(value.encodeToByteArray())
        } catch (error: Exception) {
            clear()
            throw IllegalStateException(WRITE_FAILURE_MESSAGE)
        }

        // Stored as "version:iv:ciphertext", both binary parts Base64 without line wrapping.
        val (iv, encoded) = encrypted
        // For example, a 20-byte value gives 36 bytes of ciphertext including the 16-byte tag. The
        // envelope is then "v1", a 16-character IV and a 48-character ciphertext.
        val envelope = listOf(
            FORMAT_VERSION,
            Base64.encodeToString(iv, Base64.NO_WRAP),
            Base64.encodeToString(encoded, Base64.NO_WRAP),
        ).joinToString(":")

        // commit writes synchronously and reports failure; a failed commit also clears the entry
        // and throws.
        if (!preferences.edit().putString(SESSION_KEY, envelope).commit()) {
            clear()
            throw IllegalStateException(WRITE_FAILURE_MESSAGE)
        }
    }

    override fun read(): String? {
        val envelope = preferences.getString(SESSION_KEY, null) ?: return null
        val parts = envelope.split(':')
        // Anything other than exactly three parts tagged with the current version is treated as
        // unreadable.
        if (parts.size != 3 || parts[0] != FORMAT_VERSION) {
            clear()
            return null
        }

        val iv = try {
            Base64.decode(parts[1], Base64.NO_WRAP)
        } catch (error: IllegalArgumentException) {
            clear()
            return null
        }

        val encoded = try {
            Base64.decode(parts[2], Base64.NO_WRAP)
        } catch (error: IllegalArgumentException) {
            clear()
            return null
        }

        // Re-encoding must give back the exact stored text, so only envelopes in the form that
        // write produces are accepted.
        val canonicalEnvelopeMatches =
            Base64.encodeToString(iv, Base64.NO_WRAP) == parts[1] &&
                Base64.encodeToString(encoded, Base64.NO_WRAP) == parts[2]

        if (!canonicalEnvelopeMatches) {
            clear()
            return null
        }

        if (iv.size != IV_SIZE_BYTES) {
            clear()
            return null
        }

        // Reading never creates a key; a missing or unloadable key means the ciphertext cannot be
        // recovered.
        val key = try {
            existingKey()
        } catch (error: Exception) {
            clear()
            return null
        }

        if (key == null) {
            clear()
            return null
        }

        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // GCM checks the 128-bit tag in doFinal, so altered ciphertext or a different key
            // fails here and the entry is cleared.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
            cipher.doFinal(encoded).decodeToString()
        } catch (error: Exception) {
            clear()
            null
        }
    }

    override fun clear() {
        preferences.edit().remove(SESSION_KEY).commit()
    }

    private fun existingKey(): SecretKey? {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
        keyStore.load(null)
        return (keyStore.getKey(keyAlias, null) as? SecretKey)
    }

    /**
     * Reuses the key under keyAlias when present. Otherwise it generates a 256-bit AES key limited
     * to GCM without padding.
     */
    private fun getOrCreateKey(): SecretKey {
        existingKey()?.let { return it }

        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .setKeySize(KEY_SIZE_BITS)
                .build(),
        )

        return keyGenerator.generateKey()
    }

    private companion object {
        const val FORMAT_VERSION = "v1"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val SESSION_KEY = "encrypted_session"
        const val IV_SIZE_BYTES = 12
        const val KEY_SIZE_BITS = 256
        const val GCM_TAG_BITS = 128
        const val WRITE_FAILURE_MESSAGE = "Unable to persist encrypted session"
    }
}
