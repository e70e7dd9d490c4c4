/*
 * Tests `FinanceReducer.reduce`, a pure function from a `FinanceUiState` and a `FinanceAction` to
 * the next state. The cases cover the withdrawal draft and confirmation, failures on screens that
 * already have data, the bank capacity bookkeeping and the choice of load phase. `financeBody`
 * reads a screen's body from a state and is checked for the error case.
 */
package com.garrimex.mobile.feature.finance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FinanceReducerTest {
    private val meta = FinancePageMeta(requestId = "00000000-0000-4000-8000-000000000001")
    private val bank = BankAccountItem("bnk_1", "KBZ Bank • ****1234", "verified", true, null, "2026-01-01T00:00:00Z")
    /**
     * A draft for 40,000 against the primary verified bank.
     */
    private val draft = WithdrawalDraft("wdr_1", 40_000, 0, bank, "1-3 business days", "2026-09-01T00:00:00Z")

    @Test
    fun changingTheAmountDropsADraftMadeForAnotherAmount() {
        val state = FinanceUiState(withdrawalDraft = draft, withdrawalAmountMmk = 40_000)
        // Text with a thousands separator parses to 45,000; the draft was made for 40,000, so it
        // is dropped.
        val changed = FinanceReducer.reduce(state, FinanceAction.WithdrawalTextChanged("45,000"))
        assertEquals(45_000L, changed.withdrawalAmountMmk)
        assertNull(changed.withdrawalDraft)
    }

    @Test
    fun confirmingClearsTheFormAndMarksThePendingCountStale() {
        val state = FinanceUiState(withdrawalDraft = draft, withdrawalAmountMmk = 40_000, withdrawalAmountText = "40000")
        val confirmation = WithdrawalConfirmation("wdr_1", "set_7", "under_review", 40_000, 0)
        // Confirming clears the draft and the amount text, appends the confirmation and flags the
        // pending count for a refresh.
        val confirmed = FinanceReducer.reduce(state, FinanceAction.WithdrawalConfirmed(confirmation))
        assertNull(confirmed.withdrawalDraft)
        assertEquals("", confirmed.withdrawalAmountText)
        assertEquals(listOf(confirmation), confirmed.confirmedWithdrawals)
        assertTrue(confirmed.pendingCountRequiresRefresh)
    }

    @Test
    fun aFailureKeepsLoadedContentBesideTheError() {
        val loaded = FinanceReducer.reduce(
            FinanceUiState(),
            FinanceAction.EarningsLoaded(EarningsSummary(availableBalanceMmk = 1_000, trend = emptyList(), updatedAt = "2026-08-01T00:00:00Z")),
        )
        // A failure after earnings have loaded keeps the content and shows the message beside it.
        val failed = FinanceReducer.reduce(loaded, FinanceAction.Failed("Revenue unavailable"))
        assertEquals(FinanceBody.ContentWithError("Revenue unavailable"), financeBody(failed, FinanceScreen.Earnings))
    }

    @Test
    fun aCreatedBankRequestBlocksFurtherAddsAndItsCancelRestoresCapacity() {
        val page = BankAccountsPage(listOf(bank), pendingAddCount = 0, capacityRemaining = 1, meta = meta)
        val request = BankChangeRequestItem("bcr_1", "add", "submitted", "CB Bank", "****9876", "2026-08-01T00:00:00Z")
        // A new add request lowers the remaining capacity from 1 to 0, which disables adding.
        val created = FinanceReducer.reduce(FinanceUiState(bankAccountsPage = page), FinanceAction.BankRequestCreated(request))
        assertEquals(0, created.bankAccountsPage?.capacityRemaining)
        assertFalse(created.bankAccountsPage!!.canAdd)
        // Cancelling that request returns the capacity to 1, which enables adding again.
        val canceled = FinanceReducer.reduce(created, FinanceAction.BankRequestCanceled(request))
        assertEquals(1, canceled.bankAccountsPage?.capacityRemaining)
        assertTrue(canceled.bankAccountsPage!!.canAdd)
    }

    @Test
    fun startingALoadWithDataOnScreenIsARefresh() {
        val state = FinanceUiState(
            earnings = EarningsSummary(availableBalanceMmk = 1, trend = emptyList(), updatedAt = "2026-08-01T00:00:00Z"),
        )
        // Earnings are already present here, so loading counts as a refresh; an empty state gets
        // the initial loading phase.
        assertEquals(FinanceLoadPhase.Refreshing, FinanceReducer.reduce(state, FinanceAction.LoadStarted).loadPhase)
        assertEquals(FinanceLoadPhase.InitialLoading, FinanceReducer.reduce(FinanceUiState(), FinanceAction.LoadStarted).loadPhase)
    }
}
