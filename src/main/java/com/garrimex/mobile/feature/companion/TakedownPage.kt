package com.garrimex.mobile.feature.companion

/** Página de resultados informada pelo servidor. */
data class TakedownPage<T>(
    val items: List<T>,
    val page: Int,
    val hasNext: Boolean,
    val total: Int,
)
