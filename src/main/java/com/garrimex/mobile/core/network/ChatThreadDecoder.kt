/*
 * Wraps GrowthSupportJson.decodeChatThread as a callable string-to-ChatThread function, bound to
 * the instance passed in.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.ChatThread
import com.garrimex.mobile.feature.growth.GrowthSupportJson

internal class ChatThreadDecoder(support: GrowthSupportJson) : (String) -> ChatThread by support::decodeChatThread
