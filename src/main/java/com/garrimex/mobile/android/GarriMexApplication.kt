/*
 * An application holding a lazily resolved, overridable runtime factory and an optional push
 * manager.
 */
package com.garrimex.mobile.android

import android.app.Application

open class GarriMexApplication : Application() {
    internal open val runtimeFactory: AndroidRuntimeFactory by lazy { ProductionAndroidRuntimeFactory }
    internal var pushManager: AndroidPushManager? = null
}
