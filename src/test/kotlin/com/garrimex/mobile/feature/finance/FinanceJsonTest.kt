/*
 * Tests `FinanceJson`, which decodes finance responses from JSON strings into typed pages. The
 * decoder normalises payout ids and derives the add permission for banks. It rejects a pending
 * count that contradicts the rows, a request id that is not in UUID form, and a statement download
 * on a host outside the allowed set. Rejections surface as IllegalArgumentException.
 */
package com.garrimex.mobile.feature.finance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FinanceJsonTest {
    /**
     * A meta fragment with a request id in UUID form; every response below reuses it.
     */
    private val meta = """"request_id":"00000000-0000-4000-8000-000000000001""""

    /**
     * Builds one payout object whose id and status vary.
     */
    private fun payout(id: String, status: String) =
        """{"public_id":"$id","reference":"R1","status":"$status","amount":"40000.00","amount_status":"available",
           "currency":"MMK","recorded_at":"2026-08-01T00:00:00Z","paid_at":null,"date_basis":"record_created_at",
           "method":null,"bank":null,"bank_metadata_basis":null}"""

    @Test
    fun payoutIdsAreStoredInTheirCanonicalForm() {
        val page = FinanceJson.decodeFinancePayouts("""{"data":{"items":[${payout("set_42", "under_review")}]},"meta":{$meta}}""")
        // "set_42" becomes "pay_00000042": the prefix is replaced and the number is zero-padded to
        // eight digits.
        assertEquals("pay_00000042", page.items.single().id)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aPendingCountBelowThePendingRowsIsRejected() {
        // Two under_review rows against a pending_count of 1 is a contradiction, so decoding
        // fails.
        FinanceJson.decodeFinancePayouts(
            """{"data":{"items":[${payout("set_1", "under_review")},${payout("set_2", "under_review")}]},"meta":{$meta,"pending_count":1}}""",
        )
    }

    @Test(expected = IllegalArgumentException::class)
    fun aRequestIdThatIsNotAUuidIsRejected() {
        FinanceJson.decodeStatements("""{"data":{"items":[]},"meta":{"request_id":"abc"}}""")
    }

    @Test
    fun addingIsAllowedOnlyWithoutAPendingRequestAndWithCapacity() {
        // With no pending add, a remaining capacity of 1 allows adding and a capacity of 0 does
        // not.
        val open = FinanceJson.decodeBanks("""{"data":{"items":[],"pending_add_count":0,"capacity_remaining":1},"meta":{$meta}}""")
        val full = FinanceJson.decodeBanks("""{"data":{"items":[],"pending_add_count":0,"capacity_remaining":0},"meta":{$meta}}""")
        assertTrue(open.canAdd)
        assertFalse(full.canAdd)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aStatementLaunchOnAnotherHostIsRejected() {
        // The download URL's host is not in `allowedHosts`, so decoding the launch fails.
        FinanceJson.decodeStatementLaunch(
            """{"data":{"public_id":"stg_1","statement_public_id":"stm_abcd","consumed_at":"2026-08-01T00:00:00Z",
               "download_url":"https://evil.example/downloads/statement/stg_1/file.csv","download_name":"s.csv"},"meta":{$meta}}""",
            allowedHosts = setOf("artist.example"),
        )
    }
}
