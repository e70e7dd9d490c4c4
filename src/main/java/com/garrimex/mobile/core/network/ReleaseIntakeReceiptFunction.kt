/*
 * Wraps ReleaseIntakeJson.receipt as a function from a response body string to an IntakeReceipt.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.releaseintake.IntakeReceipt
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson

private class ReleaseIntakeReceiptFunction(private val json: ReleaseIntakeJson) : (String) -> IntakeReceipt {
    override fun invoke(value: String): IntakeReceipt = json.receipt(value)
}
