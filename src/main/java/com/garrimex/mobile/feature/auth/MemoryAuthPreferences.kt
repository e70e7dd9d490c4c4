/*
 * In-memory AuthPreferences whose locale starts as "en" and is lost along with the instance.
 */
package com.garrimex.mobile.feature.auth

internal class MemoryAuthPreferences(override var locale: String = "en") : AuthPreferences
