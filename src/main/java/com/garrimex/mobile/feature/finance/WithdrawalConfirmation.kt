/*
 * Plain, non-serializable withdrawal record whose note is optional and whose amount and fee are
 * whole Long values.
 */
package com.garrimex.mobile.feature.finance

data class WithdrawalConfirmation(val id: String, val settlementId: String, val status: String, val amountMmk: Long, val feeMmk: Long, val note: String = "")
