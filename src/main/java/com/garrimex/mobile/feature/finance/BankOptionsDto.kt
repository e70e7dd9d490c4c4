/*
 * Serializable wrapper holding the list of bank provider options.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.Serializable

@Serializable
internal data class BankOptionsDto(
    val providers: List<BankProviderOptionDto>,
)
