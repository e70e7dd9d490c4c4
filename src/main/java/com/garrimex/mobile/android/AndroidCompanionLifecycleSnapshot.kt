package com.garrimex.mobile.android

/**
 * Data class, so safeForRestore's copy() keeps route and scroll values exactly as saved.
 */
internal data class AndroidCompanionLifecycleSnapshot(
    val route: String,
    val scrollIndex: Int,
    val scrollOffset: Int,
    val pendingUrl: String?,
    val pushToken: String?,
) {
    /** Keeps route and scroll position but drops the pending URL and push token before restore. */
    fun safeForRestore(): AndroidCompanionLifecycleSnapshot = copy(pendingUrl = null, pushToken = null)
}
