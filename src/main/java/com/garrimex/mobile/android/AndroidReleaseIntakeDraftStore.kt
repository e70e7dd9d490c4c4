/*
 * Keeps one release-intake draft per owner as an AES-GCM encrypted file in no-backup storage, with
 * a per-owner key held in the Android keystore. An owner's hashed binding string names both the
 * file and the key alias, so owners never share either. Writes encode the draft to JSON, encrypt
 * it, frame it with version and IV, and commit it through AtomicFile. Reads reverse that and sort
 * each failure into a result type. A process-wide mutex runs every read, write and delete one at a
 * time.
 */
package com.garrimex.mobile.android

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.system.Os
import android.system.OsConstants
import android.util.AtomicFile

import com.garrimex.mobile.feature.releaseintake.IntakeDraftRead
import com.garrimex.mobile.feature.releaseintake.IntakeOwner
import com.garrimex.mobile.feature.releaseintake.IntakeStorageError
import com.garrimex.mobile.feature.releaseintake.IntakeStoredDraft
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeDraftStore
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.KeyStore
import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AndroidReleaseIntakeDraftStore(context: Context) : ReleaseIntakeDraftStore {
    private val directory = File(context.applicationContext.noBackupFilesDir, "release-intake-v1")
    /**
     * Hashes the binding bytes with SHA-256 and hex-encodes them, giving a 64-character lowercase
     * name that hides origin and creator ID in file names and aliases.
     */
    private fun slot(owner: IntakeOwner): String =
        MessageDigest.getInstance("SHA-256").digest(aad(owner)).joinToString("") { "%02x".format(it) }
    // Binds the ciphertext to its owner so a draft cannot be moved to another account.
    private fun aad(owner: IntakeOwner) = "melo-release-intake|${FORMAT_VERSION}|${owner.origin}|${owner.creatorId}".toByteArray()
    private fun file(owner: IntakeOwner) = AtomicFile(File(directory, "${slot(owner)}.enc"))
    private fun alias(owner: IntakeOwner) = "melo.release-intake.v1.${slot(owner)}"
    /**
     * Loads the keystore on every call and returns null when no entry exists, which read relies on
     * to report a draft without a key as Corrupt.
     */
    private fun existingKey(owner: IntakeOwner): SecretKey? =
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            .getKey(alias(owner), null) as? SecretKey
    /**
     * Reuses the owner's key or creates a 256-bit AES key for GCM only; randomized encryption
     * makes the keystore pick each IV, so write never supplies one.
     */
    private fun key(owner: IntakeOwner): SecretKey = existingKey(owner) ?: KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES,
        "AndroidKeyStore",
    ).run {
        init(
            KeyGenParameterSpec.Builder(
                alias(owner),
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        generateKey()
    }

    override suspend fun read(owner: IntakeOwner): IntakeDraftRead = withContext(Dispatchers.IO) {
        lock.withLock {
            try {
                val bytes = file(owner).openRead().use { input ->
                    require(input.channel.size() <= MAX_BYTES)
                    input.readBytes()
                }
                val data = DataInputStream(ByteArrayInputStream(bytes))
                // A different leading version returns UnsupportedSchema without trying to decrypt.
                if (data.readInt() != FORMAT_VERSION) return@withLock IntakeDraftRead.Failed(IntakeStorageError.UnsupportedSchema)
                val ivLength = data.readInt()
                require(ivLength == 12)
                val iv = ByteArray(ivLength).also(data::readFully)
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    requireNotNull(existingKey(owner)),
                    GCMParameterSpec(128, iv),
                )
                cipher.updateAAD(aad(owner))
                // The remaining bytes are ciphertext plus a 128-bit tag; a wrong key, changed AAD
                // or altered byte fails here and is reported as Corrupt.
                val plain = cipher.doFinal(data.readBytes())
                // The decrypted bytes are zeroed once decoding finishes, whether it succeeds or
                // throws.
                try {
                    val draft = ReleaseIntakeJson.decodeStored(
                        String(plain, Charsets.UTF_8),
                    )
                    when {
                        draft.owner != owner -> IntakeDraftRead.Failed(IntakeStorageError.Corrupt)
                        draft.schemaVersion != 1 -> IntakeDraftRead.Failed(IntakeStorageError.UnsupportedSchema)
                        else -> IntakeDraftRead.Found(draft)
                    }
                } finally { plain.fill(0) }
            } catch (_: FileNotFoundException) {
                IntakeDraftRead.Missing
            } catch (_: IOException) {
                IntakeDraftRead.Failed(IntakeStorageError.ReadFailed)
            } catch (_: Exception) {
                IntakeDraftRead.Failed(IntakeStorageError.Corrupt)
            }
        }
    }

    override suspend fun write(owner: IntakeOwner, value: IntakeStoredDraft): Unit = withContext(Dispatchers.IO) {
        lock.withLock {
            // Sits outside the try, so a mismatched owner or schema reaches the caller as
            // IllegalArgumentException instead of the generic save failure.
            require(value.owner == owner && value.schemaVersion == 1)
            try {
                check(directory.isDirectory || directory.mkdirs())
                val plain = ReleaseIntakeJson.encodeStored(value).toByteArray()
                try {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.ENCRYPT_MODE, key(owner))
                cipher.updateAAD(aad(owner))
                // Layout: format version, IV length, IV, ciphertext with tag.
                val bytes = ByteArrayOutputStream().also { memory ->
                    DataOutputStream(memory).use { output ->
                        output.writeInt(FORMAT_VERSION)
                        output.writeInt(cipher.iv.size)
                        output.write(cipher.iv)
                        // For a 100-byte plaintext with a 12-byte IV the file is 4 + 4 + 12 + 100
                        // + 16 = 136 bytes.
                        output.write(cipher.doFinal(plain))
                    }
                }.toByteArray()
                require(bytes.size <= MAX_BYTES)
                val atomic = file(owner)
                val output = atomic.startWrite()
                try {
                    output.write(bytes)
                    // Flushes the new contents to disk before finishWrite swaps them in, so the
                    // visible file is never half-written.
                    output.fd.sync()
                    atomic.finishWrite(output)
                    // Reads the committed file back and compares it byte for byte; a mismatch
                    // throws and becomes the generic save failure.
                    check(atomic.baseFile.readBytes().contentEquals(bytes))
                    // Syncs the directory so the rename that replaced the file also survives a
                    // crash.
                    syncDirectory()
                } catch (error: Exception) {
                    // Discards the partial new file, leaving any earlier draft in place.
                    atomic.failWrite(output)
                    throw error
                }
                } finally {
                    plain.fill(0)
                }
            } catch (_: Exception) {
                throw IllegalStateException("Release intake draft could not be saved securely")
            }
        }
    }

    override suspend fun delete(owner: IntakeOwner): Unit = withContext(Dispatchers.IO) {
        lock.withLock {
            try {
                val atomic = file(owner)
                atomic.delete()
                // Confirms that neither the base file nor its .bak backup remains before the key
                // is deleted.
                check(!atomic.baseFile.exists() && !File("${atomic.baseFile.path}.bak").exists())
                if (directory.exists()) syncDirectory()
                KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry(alias(owner))
            } catch (_: Exception) {
                throw IllegalStateException("Release intake draft could not be removed")
            }
        }
    }

    /**
     * Opens the directory read-only and fsyncs it, always closing the descriptor even when fsync
     * throws.
     */
    private fun syncDirectory() {
        val descriptor = Os.open(
            directory.path,
            OsConstants.O_RDONLY,
            0,
        )
        try {
            Os.fsync(descriptor)
        } finally {
            Os.close(descriptor)
        }
    }

    private companion object {
        private const val FORMAT_VERSION = 1
        /**
         * Caps both written and read files at 2 × 1024 × 1024 = 2,097,152 bytes.
         */
        private const val MAX_BYTES = 2L * 1024 * 1024
        /**
         * Lives in the companion object, so every store instance in the process shares this one
         * mutex.
         */
        private val lock = Mutex()
    }
}
