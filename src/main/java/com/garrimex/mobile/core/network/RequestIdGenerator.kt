package com.garrimex.mobile.core.network

/**
 * Produces network request identifiers.
 */
fun interface RequestIdGenerator {
    /**
     * UuidRequestIdGenerator returns a new 36-character 8-4-4-4-12 lowercase id on each call.
     */
    fun nextRequestId(): String
}
