/*
 * Holds one support case's header fields together with its list of chat messages.
 */
package com.garrimex.mobile.feature.growth

data class SupportCaseThread(
    val id: String,
    val caseNumber: String,
    val subject: String,
    val category: String,
    val status: String,
    val createdAt: String,
    val messages: List<ChatMessage>
)
