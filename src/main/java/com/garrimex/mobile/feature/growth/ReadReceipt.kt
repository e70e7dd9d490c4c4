/*
 * Holds the message a thread has been read through, and when.
 */
package com.garrimex.mobile.feature.growth

data class ReadReceipt(
    val threadId: String,
    val readThroughMessageId: String,
    val readAt: String,
)
