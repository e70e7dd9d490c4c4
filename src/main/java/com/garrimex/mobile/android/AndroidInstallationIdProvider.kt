/*
 * Returns a lasting per-installation UUID from the named preferences file. When the stored value
 * is missing or not in canonical form, it makes a new UUID and commits it. A lock shared by all
 * instances serializes calls, so two concurrent first calls cannot store different ids.
 */
package com.garrimex.mobile.android

import android.content.Context
import java.util.UUID

internal class AndroidInstallationIdProvider(
    context: Context,
    preferencesName: String,
) {
    private val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    fun installationId(): String = synchronized(lock) {
        preferences.getString(INSTALLATION_ID_KEY, null)
            ?.takeIf(::isCanonicalUuid)
            ?.let { return@synchronized it }

        // commit writes synchronously, so a failed write throws IllegalStateException instead of
        // returning an id that was never saved.
        UUID.randomUUID().toString().also { value ->
            check(preferences.edit().putString(INSTALLATION_ID_KEY, value).commit()) {
                "Unable to persist installation identifier"
            }
        }
    }

    private fun isCanonicalUuid(value: String?): Boolean {
        if (value == null) return false
        return try {
            // The round-trip comparison rejects forms that UUID.fromString accepts but does not
            // print back, such as uppercase hex.
            UUID.fromString(value).toString() == value
        } catch (_: IllegalArgumentException) {
            false
        }
    }

    private companion object {
        private const val INSTALLATION_ID_KEY = "installation_id"

        private val lock = Any()
    }
}
