package com.garrimex.mobile.core.network

/**
 * Receives sanitized metadata only. Request and response values never cross this boundary.
 */
fun interface SafeNetworkLogger {
    /**
     * Status is nullable so an outcome with no HTTP status can still be logged.
     */
    fun log(
        method: String,
        path: String,
        status: Int?,
        outcome: SafeNetworkOutcome,
        durationMillis: Long,
        requestId: String,
    )

    /**
     * Discards every call, for callers that want no network logging.
     */
    data object None : SafeNetworkLogger {
        override fun log(
            method: String,
            path: String,
            status: Int?,
            outcome: SafeNetworkOutcome,
            durationMillis: Long,
            requestId: String,
        ) = Unit
    }
}
