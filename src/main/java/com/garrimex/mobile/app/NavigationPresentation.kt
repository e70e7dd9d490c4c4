package com.garrimex.mobile.app

/** Navigation history together with the optional detail key and its depth. */
internal data class NavigationPresentation(
    val history: AppNavigationHistory,
    val detailKey: String? = null,
    val detailDepth: Int = 0,
)
