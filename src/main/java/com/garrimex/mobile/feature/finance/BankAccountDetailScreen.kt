package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioDestructiveAction
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioScreenFrame
import com.garrimex.mobile.core.ui.StudioSecondaryAction
import kotlinx.coroutines.launch

/**
 * One bank account: its details, the full account number on request, and the set-primary and
 * archive actions, each confirmed first and run through applyBankAction, which returns through
 * onBack on success. An action keeps its command key until it succeeds, so a retry reuses it.
 */
@Composable
fun BankAccountDetailScreen(
    repository: FinanceRepository,
    bankId: String,
    onBack: () -> Unit,
) {
    var account by remember(bankId) { mutableStateOf<BankAccountItem?>(null) }
    var revealed by remember(bankId) { mutableStateOf<String?>(null) }
    val confirmation = remember(bankId) { mutableStateOf<String?>(null) }
    val error = remember(bankId) { mutableStateOf<String?>(null) }
    val busy = remember(bankId) { mutableStateOf(false) }
    val commandKeys = remember(bankId) { mutableMapOf<String, String>() }
    val scope = rememberCoroutineScope()

    LaunchedEffect(bankId) {
        when (val result = repository.bankDetail(bankId)) {
            is FinanceResult.Success -> account = result.value.account
            is FinanceResult.Failure -> error.value = bankRequestError(result.error)
        }
    }

    StudioScreenFrame(
        title = "Bank account",
        sectionLabel = "Earnings / Payouts",
        utilities = { StudioBackButton(onBack) },
    ) {
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val item = account ?: run {
            if (error.value == null) StudioCard { Text("Loading…") }
            return@StudioScreenFrame
        }
        StudioCard {
            Text(item.displayName, style = MaterialTheme.typography.titleMedium)
            StudioRow(title = "Account holder", detail = item.holderName.ifBlank { "—" })
            StudioRow(
                title = "Account number",
                detail = revealed ?: item.maskedAccount,
                modifier = Modifier.testTag("bank-detail-number"),
            )
            item.branch?.let { StudioRow(title = "Branch", detail = it) }
            StudioRow(title = "Status", detail = item.status, chip = if (item.primary) "Primary" else null)
            item.holdUntil?.let { StudioRow(title = "Primary-change hold", detail = "Until $it") }
            TextButton(
                onClick = {
                    if (revealed != null) {
                        revealed = null
                    } else {
                        scope.launch {
                            when (val result = repository.revealBank(bankId)) {
                                is FinanceResult.Success -> revealed = result.value.accountNumber
                                is FinanceResult.Failure -> error.value = bankRequestError(result.error)
                            }
                        }
                    }
                },
                modifier = Modifier.testTag("bank-detail-reveal"),
            ) { Text(if (revealed == null) "Show account number" else "Hide account number") }
        }
        val pending = confirmation.value
        if (pending != null) {
            StudioCard {
                Text(
                    if (pending == "primary") {
                        "Make this your primary payout account? New withdrawals pause for 48 hours."
                    } else {
                        "Archive this account? It can no longer receive payouts."
                    },
                )
                StudioPrimaryAction(
                    label = if (busy.value) "Working…" else "Confirm",
                    onClick = {
                        busy.value = true
                        error.value = null
                        val key = commandKeys.getOrPut(pending) { newBankRequestKey() }
                        scope.launch {
                            applyBankAction(pending, repository, bankId, key, onBack, confirmation, error, busy)
                        }
                    },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth().testTag("bank-detail-confirm"),
                )
                TextButton(onClick = { confirmation.value = null }, enabled = !busy.value) { Text("Keep as is") }
            }
        } else {
            if (!item.primary) {
                StudioSecondaryAction(
                    label = "Make primary",
                    onClick = { confirmation.value = "primary" },
                    enabled = item.capabilities.canSetPrimary,
                    modifier = Modifier.fillMaxWidth().testTag("bank-detail-primary"),
                )
                item.capabilities.primaryBlockingReason?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
            StudioDestructiveAction(
                label = "Archive account",
                onClick = { confirmation.value = "archive" },
                enabled = item.capabilities.canArchive,
                modifier = Modifier.fillMaxWidth().testTag("bank-detail-archive"),
            )
            item.capabilities.archiveBlockingReason?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
