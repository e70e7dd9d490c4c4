/*
 * A serializable wrapper holding the list of search result items.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class SearchDto(
    val items: List<SearchResultDto>,
)
