/*
 * Tests the withdrawal rules on `FinanceUiState`: the amount range, the note and full-balance
 * selection. It also checks whether a withdrawal can start at all, given the primary account's
 * hold.
 */
package com.garrimex.mobile.feature.finance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WithdrawalFormRulesTest {
    private val primary = BankAccountItem("bnk_1", "KBZ Bank • ****1234", "verified", true, null, "2026-01-01T00:00:00Z")
    private val earnings = EarningsSummary(availableBalanceMmk = 45_000, trend = emptyList(), updatedAt = "2026-08-01T00:00:00Z")

    @Test
    fun amountBoundsAreInclusive() {
        val state = FinanceUiState(banks = listOf(primary), earnings = earnings)
        // 30,000 as the minimum and the 45,000 balance are both accepted; one below or above
        // either bound is rejected.
        assertTrue(state.copy(withdrawalAmountMmk = 30_000).validWithdrawalAmount())
        assertTrue(state.copy(withdrawalAmountMmk = 45_000).validWithdrawalAmount())
        assertFalse(state.copy(withdrawalAmountMmk = 29_999).validWithdrawalAmount())
        assertFalse(state.copy(withdrawalAmountMmk = 45_001).validWithdrawalAmount())
    }

    @Test
    fun aPrimaryAccountOnHoldBlocksTheWithdrawal() {
        // A hold date far in the future on the primary account blocks starting a withdrawal.
        val held = primary.copy(holdUntil = "2999-01-01T00:00:00Z")
        assertFalse(FinanceUiState(banks = listOf(held), earnings = earnings).canStartWithdrawal())
        assertTrue(FinanceUiState(banks = listOf(primary), earnings = earnings).canStartWithdrawal())
    }

    @Test
    fun noteRejectsControlCharactersButKeepsLineBreaks() {
        // A newline and a tab are accepted, a bell character is rejected, and one character over
        // the limit is rejected.
        assertTrue(FinanceUiState(withdrawalNote = "rent\nand\ttax").validWithdrawalNote())
        assertFalse(FinanceUiState(withdrawalNote = "bad\u0007").validWithdrawalNote())
        assertFalse(FinanceUiState(withdrawalNote = "x".repeat(WITHDRAWAL_NOTE_MAX_LENGTH + 1)).validWithdrawalNote())
    }

    @Test
    fun fullBalanceSelectionFillsTheAmount() {
        // Selecting the full balance copies the 45,000 available into the amount.
        val selected = FinanceUiState(banks = listOf(primary), earnings = earnings).selectFullBalanceWithdrawal()
        assertEquals(45_000L, selected.withdrawalAmountMmk)
    }
}
