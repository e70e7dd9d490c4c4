/*
 * Read state for an intake receipt; the defaults give a read with no id, receipt or error that is
 * not loading.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.feature.releaseintake.IntakeReceipt

data class IntakeReceiptRead(
    val id: String? = null,
    val receipt: IntakeReceipt? = null,
    val loading: Boolean = false,
    val error: AppError? = null,
)
