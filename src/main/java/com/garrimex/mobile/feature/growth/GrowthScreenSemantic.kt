package com.garrimex.mobile.feature.growth

internal data class GrowthScreenSemantic(
    val id: String,
    val title: String,
    val body: String,
)
