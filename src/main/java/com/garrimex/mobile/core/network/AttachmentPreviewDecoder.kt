/*
 * Turns a string into a ChatAttachmentPreview by forwarding each invoke call to the supplied
 * GrowthSupportJson's decodeChatAttachmentPreview.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.ChatAttachmentPreview
import com.garrimex.mobile.feature.growth.GrowthSupportJson

internal class AttachmentPreviewDecoder(support: GrowthSupportJson) : (String) -> ChatAttachmentPreview by support::decodeChatAttachmentPreview
