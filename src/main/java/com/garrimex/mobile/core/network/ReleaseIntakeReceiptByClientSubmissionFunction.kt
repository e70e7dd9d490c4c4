/*
 * Wraps ReleaseIntakeJson.receipt as a function that turns a response body string into an
 * IntakeReceipt.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.releaseintake.IntakeReceipt
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson

private class ReleaseIntakeReceiptByClientSubmissionFunction(private val json: ReleaseIntakeJson) : (String) -> IntakeReceipt {
    override fun invoke(value: String): IntakeReceipt = json.receipt(value)
}
