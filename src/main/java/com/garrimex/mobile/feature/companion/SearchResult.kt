/*
 * Models one search hit; releaseId and targetUrl default to null when absent.
 */
package com.garrimex.mobile.feature.companion

data class SearchResult(
    val type: SearchType,
    val id: String,
    val title: String,
    val subtitle: String,
    val releaseId: String? = null,
    val targetUrl: String? = null,
)
