/*
 * One FAQ entry, serialized as an element of SupportContent's faq list.
 */
package com.garrimex.mobile.feature.account

import kotlinx.serialization.Serializable

@Serializable
data class SupportQuestion(
    val id: String,
    val question: String,
    val answer: String,
)
