/*
 * Serializable page pairing TdData content with TdMeta pagination; T must be non-null.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
internal data class TdPage<T : Any>(
    val data: TdData<T>,
    val meta: TdMeta,
)
