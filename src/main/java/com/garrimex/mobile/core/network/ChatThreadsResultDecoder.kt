/*
 * Forwards each invoke to decodeChatThreads on the injected GrowthSupportJson, so callers get a
 * PromotionLibraryChat from a string.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PromotionLibraryChat

internal class ChatThreadsResultDecoder(support: GrowthSupportJson) : (String) -> PromotionLibraryChat by support::decodeChatThreads
