/*
 * Holds the locale that AccountLocaleController reads at startup and writes on each owner change
 * or selection.
 */
package com.garrimex.mobile.feature.auth

internal interface AuthPreferences {
    var locale: String
}
