/*
 * Wraps a generic list under one "items" field for kotlinx serialization.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.Serializable

@Serializable
data class ItemsDto<T>(val items: List<T>)
