package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property lacks a default, so decoding fails when any key is absent from the JSON,
 * including the snake_case case_number or created_at.
 */
@Serializable
/**
 * Contract record for a support thread.
 *
 * @property id Resource identifier.
 * @property caseNumber User-facing support case reference.
 * @property subject Support case subject.
 * @property category Support category.
 * @property status Current ticket status.
 * @property createdAt Creation timestamp.
 * @property messages Support case messages.
 */
internal data class SupportThreadDto(
    val id: String,
    @SerialName("case_number") val caseNumber: String,
    val subject: String,
    val category: String,
    val status: String,
    @SerialName("created_at") val createdAt: String,
    val messages: List<ChatMessageDto>,
)
