package com.garrimex.mobile.feature.companion

/**
 * Always returns null, whatever item it is given.
 */
fun MeloLibraryScreenDefaultKey(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
