/*
 * Maps a string to PromotionLibraryChat, with each invoke delegated to decodeChatThreads on the
 * supplied GrowthSupportJson.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PromotionLibraryChat

internal class ChatThreadsDecoder(support: GrowthSupportJson) : (String) -> PromotionLibraryChat by support::decodeChatThreads
