package com.garrimex.mobile.feature.growth

/**
 * What a music-link screen asks the host to do: share or copy the link, open a detail or its
 * analytics, or open a live destination link.
 */
sealed interface PromotionAction {
    data class Share(val url: String, val title: String) : PromotionAction
    data class Copy(val url: String) : PromotionAction
    data class OpenDetail(val id: String) : PromotionAction
    data class OpenAnalytics(val id: String) : PromotionAction
    data class OpenLive(val url: String) : PromotionAction
}
