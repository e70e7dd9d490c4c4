/*
 * Stores the auth locale in private shared preferences with only two values: reads and writes turn
 * anything other than "my" into "en", which is also the default.
 */
package com.garrimex.mobile.android

import android.content.Context
import com.garrimex.mobile.feature.auth.AuthPreferences

internal class AndroidAuthPreferences(
    context: Context,
) : AuthPreferences {
    private val preferences = context.getSharedPreferences("melo_language", Context.MODE_PRIVATE)

    override var locale: String
        get() = preferences.getString("locale", "en").takeIf { it == "my" } ?: "en"
        set(value) {
            preferences.edit().putString("locale", if (value == "my") "my" else "en").apply()
        }
}
