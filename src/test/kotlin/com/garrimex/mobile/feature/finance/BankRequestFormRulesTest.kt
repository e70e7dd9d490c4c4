/*
 * Tests the field rules of the add-bank form and how an account number is masked on the review
 * step.
 */
package com.garrimex.mobile.feature.finance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BankRequestFormRulesTest {
    @Test
    fun walletAccountsNeedNoNrc() {
        // The bank name here is treated as a wallet, so the empty third field, the NRC, raises no
        // error.
        assertTrue(BankAddInput("KBZ Pay", "Aye Aye", "", "0912345678").fieldErrors().isEmpty())
    }

    @Test
    fun everyMissingFieldIsReported() {
        assertEquals(
            setOf("bank_name", "account_holder_name", "account_nric", "account_number"),
            BankAddInput(" ", "", "", "").fieldErrors().keys,
        )
    }

    @Test
    fun theReviewShowsOnlyTheLastFourCharacters() {
        // Surrounding spaces are trimmed first; the review shows four stars plus the last four
        // characters, so a four-character number shows only stars.
        assertEquals("****6789", maskBankAccountForReview(" 123456789 "))
        assertEquals("****", maskBankAccountForReview("1234"))
    }
}
