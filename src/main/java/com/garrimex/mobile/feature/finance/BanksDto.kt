package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bank accounts view of the finance API.
 *
 * [pendingRequest] and [canAdd] are nullable and decode to null when
 * absent; [archivedItems] and [requestHistory] decode to an empty list
 * when absent.
 */
@Serializable
data class BanksDto(
    val items: List<BankAccountDto>,
    @SerialName("pending_add_count") val pendingAddCount: Int,
    @SerialName("capacity_remaining") val capacityRemaining: Int,
    @SerialName("pending_request") val pendingRequest: BankChangeRequestDto? = null,
    @SerialName("archived_items") val archivedItems: List<BankAccountDto> = emptyList(),
    @SerialName("request_history") val requestHistory: List<BankChangeRequestDto> = emptyList(),
    @SerialName("can_add") val canAdd: Boolean? = null,
)
