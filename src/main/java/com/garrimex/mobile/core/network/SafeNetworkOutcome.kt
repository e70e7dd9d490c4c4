/*
 * Coarse result category for a request, as passed to SafeNetworkLogger.
 */
package com.garrimex.mobile.core.network

enum class SafeNetworkOutcome { SUCCESS, HTTP_ERROR, NETWORK_ERROR }
