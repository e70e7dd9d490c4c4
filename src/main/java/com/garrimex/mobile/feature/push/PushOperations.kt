/*
 * Push operations: read or toggle the preference, and register or remove a device token.
 */
package com.garrimex.mobile.feature.push

interface PushOperations {
    suspend fun enabled(): Boolean
    suspend fun setEnabled(value: Boolean)
    suspend fun register(token: String)
    suspend fun remove()
}
