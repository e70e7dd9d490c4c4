/*
 * Serializable payment choice whose defaults pick New mode, no bank id, and default new-account
 * details.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakePayment(
    val mode: IntakePaymentMode = IntakePaymentMode.New,
    val bankPublicId: String? = null,
    val newAccount: IntakeNewAccount = IntakeNewAccount(),
)
