/*
 * Single-method factory that builds an AndroidRuntime from the Application.
 */
package com.garrimex.mobile.android

import android.app.Application

internal fun interface AndroidRuntimeFactory {
    public fun create(application: Application): AndroidRuntime
}
