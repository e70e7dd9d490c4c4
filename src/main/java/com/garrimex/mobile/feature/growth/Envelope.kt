/*
 * Wraps a decoded payload under data; a missing meta key decodes as null.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
internal data class Envelope<T>(val data: T, val meta: MetaDto? = null)
