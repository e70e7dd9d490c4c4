package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

/** Wraps a payload that arrives nested under a "data" key. */
@Serializable private data class TdEnvelope<T>(val data: T)
