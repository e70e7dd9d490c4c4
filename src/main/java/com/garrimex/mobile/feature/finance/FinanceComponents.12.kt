package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioScreenFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the card for a pending bank change request, with its cancel action.
@Composable
private fun BankChangeRequestCardContent(
    item: BankChangeRequestItem,
    scope: CoroutineScope,
    onCancelRequest: suspend (BankChangeRequestItem, String) -> Unit,
    idempotencyKey: String,
    canceling: MutableState<Boolean>,
    requestError: MutableState<String?>,
) {
    Text("REQUEST PENDING", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
    Text("${item.bankName} • ${item.maskedAccount}", style = MaterialTheme.typography.titleMedium)
    Text("Waiting for review", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    // Keyed on the values the lambda captures. The two MutableState holders are read when tapped,
    // so they need no key.
    val onCancel: () -> Unit =
        remember(scope, onCancelRequest, item, idempotencyKey) {
            {
                // Ignore taps while a cancel is already running.
                if (!canceling.value) {
                    // Set before launching, so a second tap before the next recomposition hits the
                    // guard rather than starting a second cancel.
                    canceling.value = true
                    requestError.value = null
                    scope.launch {
                        try {
                            // The same idempotencyKey is sent on every retry from this card while
                            // the remembered lambda is kept.
                            onCancelRequest(item, idempotencyKey)
                        } catch (cause: Exception) {
                            // Exceptions with a null message fall back to a fixed text.
                            requestError.value = cause.message ?: "Unable to cancel bank request"
                        } finally {
                            // Runs on success, failure and scope cancellation, so the button is
                            // enabled again in every case.
                            canceling.value = false
                        }
                    }
                }
            }
        }
    TextButton(
        onClick = onCancel,
        enabled = !canceling.value,
        modifier = Modifier.heightIn(min = 48.dp).testTag("bank-cancel-request"),
    ) { Text(if (canceling.value) "Canceling…" else "Cancel request") }
    requestError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

@Composable
private fun WithdrawalFinanceScreen(
    state: FinanceUiState,
    onAmountChanged: (Long) -> Unit,
    onReview: () -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.Withdrawal, state)
    val draft = state.withdrawalDraft
    // Re-initialised whenever the draft amount changes. Without a draft it starts at 300000.
    var amountText by remember(state.withdrawalDraft?.amountMmk) {
        mutableStateOf(state.withdrawalDraft?.amountMmk?.toString() ?: "300000")
    }

    StudioScreenFrame(title = "Request withdrawal", eyebrow = "Earnings") {
        Text(
            text = "Custom amount · No fee · Usually 1–3 business days",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        StudioCard {
            Text(
                text = "Eligible balance",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Shows 0 while earnings are absent.
            Text(
                text = formatMmk(state.earnings?.availableBalanceMmk ?: 0L),
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "Use any amount from 30,000 MMK to your available balance",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        OutlinedTextField(
            value = amountText,
            onValueChange = { value ->
                // Keep only the digits of the typed amount.
                val digits = value.filter { it.isDigit() }
                amountText = digits
                digits.toLongOrNull()?.let(onAmountChanged)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount (MMK)") },
            supportingText = { Text("Enter an amount between 30,000 MMK and your available balance") },
            singleLine = true,
        )

        // Prefers the draft's bank, then the primary bank, then any bank. It is null only when
        // there are no banks, which disables the primary action.
        val selectedBank = (draft as? WithdrawalDraft)?.selectedBank
            ?: state.banks.firstOrNull { it.primary }
            ?: state.banks.firstOrNull()
        StudioCard {
            Text(
                "Payout account",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                selectedBank?.label ?: "No verified payout account",
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                selectedBank?.let { "Account ending · ${it.status}" } ?: "Add a bank account before withdrawing",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        StudioCard {
            Text("Fee", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("No fee", style = MaterialTheme.typography.titleMedium)
            Text(
                text = "Processing time depends on your payout provider and bank",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Needs the field text to parse to at least 30,000 and a payout account. Empty or
        // unparseable text keeps the action disabled.
        StudioPrimaryAction(
            text = if (draft == null) "Review withdrawal" else "Confirm withdrawal",
            onClick = onReview,
            modifier = Modifier.fillMaxWidth(),
            enabled = amountText.toLongOrNull()?.let { it >= 30_000L } == true && selectedBank != null,
        )
    }
}
