/*
 * Lets callers suspend while an attachment is chosen; a null result means nothing was picked.
 */
package com.garrimex.mobile.feature.growth

interface SupportAttachmentPicker {
    suspend fun pick(): ChatAttachmentUpload?
}
