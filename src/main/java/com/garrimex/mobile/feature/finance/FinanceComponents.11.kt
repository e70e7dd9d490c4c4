package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioScreenFrame
import kotlin.random.Random
import kotlinx.coroutines.launch

@Composable
private fun BankAccountsFinanceScreen(
    state: FinanceUiState,
    onAddBankAccount: () -> Unit,
    onCreateBankRequest: suspend (BankAddInput, String) -> FinanceResult<BankChangeRequestItem>,
    onCancelBankRequest: suspend (String, String) -> FinanceResult<BankChangeRequestItem>,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.BankAccounts, state)
    // Without a page from the backend, render a local page that allows up to three accounts.
    val page = state.bankAccountsPage ?: BankAccountsPage(
        state.banks,
        0,
        (3 - state.banks.size).coerceAtLeast(0),
        FinancePageMeta("local-render-contract"),
    )
    // plain remember does not survive activity recreation, so an open add sheet closes on
    // rotation.
    var showAddSheet by remember { mutableStateOf(false) }
    var cancelling by remember { mutableStateOf(false) }
    var cancelError by remember { mutableStateOf<String?>(null) }
    // This scope is tied to the composition, so leaving the screen cancels an in-flight cancel
    // request.
    val scope = rememberCoroutineScope()

    StudioScreenFrame(
        "Bank accounts",
        breadcrumb = "Earnings / Payouts",
    ) {
        for (item in state.banks) {
            StudioCard {
                Text(
                    if (item.primary) "PRIMARY PAYOUT ACCOUNT" else "BACKUP ACCOUNT",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    item.label,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // A hold date, when present, replaces the approved text.
                Text(
                    item.holdUntil?.let { "Hold until $it" } ?: "Account ending \u00b7 Approved",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // A primary account always shows "Verified", whatever its status.
                Text(
                    if (item.primary) "Verified" else item.status,
                    color = if (item.primary) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        page.pendingRequest?.let { request ->
            // A new idempotency key for each pending request.
            val cancelKey = remember(request.id) { "bank-cancel-" + Random.nextLong() }
            StudioCard {
                Text(
                    "Bank change pending",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                cancelError?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                StudioPrimaryAction(
                    if (cancelling) "Cancelling" else "Cancel change",
                    {
                        // The same cancelKey is sent on every tap for this request, so a repeated
                        // cancel reuses its idempotency key. The button is disabled while
                        // cancelling is true, which blocks a second concurrent call.
                        scope.launch {
                            cancelling = true
                            cancelError = null
                            onCancelBankRequest(request.id, cancelKey)
                            cancelling = false
                        }
                    },
                    Modifier.fillMaxWidth(),
                    !cancelling,
                )
            }
        }
        // Add is enabled only with no pending request and a free slot. In the local page, 3 or
        // more banks give 0 slots (4 banks would give -1, clamped to 0), which disables it.
        StudioPrimaryAction(
            "Add bank account",
            {
                // The callback runs before the sheet opens.
                onAddBankAccount()
                showAddSheet = true
            },
            Modifier.fillMaxWidth(),
            page.pendingRequest == null && page.capacityRemaining > 0,
        )
        Text(
            "${page.capacityRemaining} account slots remaining",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            "Changing your Default account pauses new withdrawals for 48 hours.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    // The sheet is drawn outside the frame, and its dismiss callback clears showAddSheet.
    if (showAddSheet) {
        BankAddSheet({ showAddSheet = false }, onCreateBankRequest)
    }
}
