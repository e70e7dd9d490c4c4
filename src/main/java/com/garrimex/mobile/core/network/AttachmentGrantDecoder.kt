/*
 * Adapts a GrowthSupportJson into a plain string-to-ChatAttachmentGrant function by delegating
 * invoke to its decodeChatAttachmentGrant.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.ChatAttachmentGrant
import com.garrimex.mobile.feature.growth.GrowthSupportJson

internal class AttachmentGrantDecoder(support: GrowthSupportJson) : (String) -> ChatAttachmentGrant by support::decodeChatAttachmentGrant
