/*
 * Storage for one serialized session string that can be read, overwritten or cleared.
 */
package com.garrimex.mobile.core.auth

interface SecureSessionStore {
    fun read(): String?
    fun write(value: String)
    fun clear()
}
