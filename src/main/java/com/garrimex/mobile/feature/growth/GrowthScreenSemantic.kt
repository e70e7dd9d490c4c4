/*
 * Groups an id, title and body string as one immutable value.
 */
package com.garrimex.mobile.feature.growth

data class GrowthScreenSemantic(
    val id: String,
    val title: String,
    val body: String,
)
