/*
 * Converts an available deep-link resolution into a typed route, and each route fixes the screen
 * it shows. The from function chooses the route by its route string, then checks the target id.
 * Routes without parameters must get no id, id routes need a correctly prefixed one, and support
 * accepts either. Any mismatch throws IllegalArgumentException.
 */
package com.garrimex.mobile.feature.growth

sealed interface GrowthRoute {
    /**
     * Each route fixes this to one constant, so routes that differ only by id share the same
     * screen.
     */
    val screen: GrowthScreen

    data object PromotionLibrary : GrowthRoute { override val screen = GrowthScreen.PromotionLibrary }
    data object PromotionServices : GrowthRoute { override val screen = GrowthScreen.PromotionServices }
    data object PlatformRates : GrowthRoute { override val screen = GrowthScreen.PlatformRates }
    data object SupportHub : GrowthRoute { override val screen = GrowthScreen.SupportHub }
    data object ConnectedPlatforms : GrowthRoute { override val screen = GrowthScreen.ConnectedPlatforms }
    data object ChatInbox : GrowthRoute { override val screen = GrowthScreen.ChatInbox }
    data class PromotionDetail(val id: String) : GrowthRoute { override val screen = GrowthScreen.PromotionDetail }
    data class PromotionAnalytics(val id: String) : GrowthRoute { override val screen = GrowthScreen.PromotionAnalytics }
    data class ChatDetail(val id: String) : GrowthRoute { override val screen = GrowthScreen.ChatDetail }
    /**
     * Unlike the other id routes, the id is nullable here; from passes a null target through and
     * checks a present one for the sup_ prefix.
     */
    data class Support(val id: String? = null) : GrowthRoute { override val screen = GrowthScreen.Support }

    companion object {
        fun from(resolution: DeepLinkResolution.Available): GrowthRoute =
            when (resolution.route) {
                "promotion_library" -> PromotionLibrary.also { require(resolution.targetId == null) }
                "promotion_detail" -> PromotionDetail(requireTarget(resolution.targetId, "fan_"))
                "platform_rates" -> PlatformRates.also { require(resolution.targetId == null) }
                "chat_inbox" -> ChatInbox.also { require(resolution.targetId == null) }
                "chat_thread" -> ChatDetail(requireTarget(resolution.targetId, "cht_"))
                "connected_platforms" -> ConnectedPlatforms.also { require(resolution.targetId == null) }
                "support_case" -> Support(resolution.targetId?.also { requireTarget(it, "sup_") })
                else -> throw IllegalArgumentException("Unknown growth route")
            }

        // The target must carry the expected kind prefix followed by more than two characters.
        private fun requireTarget(target: String?, prefix: String): String {
            // A missing target throws IllegalArgumentException before the prefix is checked.
            val value = requireNotNull(target)
            // With prefix cht_ (4 characters), the length must exceed 6: cht_ab fails and cht_abc
            // passes.
            require(value.startsWith(prefix) && value.length > prefix.length + 2) {
                "Wrong growth target kind"
            }
            // The id is returned unchanged, with its prefix kept.
            return value
        }
    }
}
