package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

/** Wraps a payload that arrives nested under a "data" key. */
@Serializable internal data class TdEnvelope<T>(val data: T)
