/*
 * Header content for the release detail screen: title, subtitle and offered actions.
 */
package com.garrimex.mobile.feature.companion

data class ReleaseDetailChrome(
    val title: String,
    val subtitle: String,
    val actions: List<ReleaseDetailAction>,
)
