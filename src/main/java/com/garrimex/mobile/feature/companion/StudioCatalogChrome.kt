/*
 * Header text for a catalog: a title, an optional subtitle and a search action string.
 */
package com.garrimex.mobile.feature.companion

data class StudioCatalogChrome(
    val title: String,
    val subtitle: String?,
    val searchAction: String,
)
