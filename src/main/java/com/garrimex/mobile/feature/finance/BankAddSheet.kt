/*
 * Shows a bottom sheet that collects a new payout bank account, checks it locally and sends it
 * through the caller's suspend onSubmit along with an idempotency key. Composable state holds the
 * five field values, per-field errors, a general message and a submitting flag. The submitting
 * flag gates dismissal, the buttons and re-entry into submit. Success closes the sheet through
 * onDismiss. Failure spreads validation errors onto the fields and shows a message from
 * bankRequestError.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.ui.MeloModalBottomSheet
import com.garrimex.mobile.core.ui.StudioPrimaryAction

import kotlin.random.Random

import kotlinx.coroutines.launch

/**
 * The caller owns the request and the closing: onSubmit performs the request, and onDismiss runs
 * after success or from Close.
 */
@Composable
fun BankAddSheet(
    onDismiss: () -> Unit,
    onSubmit: suspend (BankAddInput, String) -> FinanceResult<BankChangeRequestItem>,
) {
    var bankName by remember { mutableStateOf("") }
    var accountHolder by remember { mutableStateOf("") }
    var nric by remember { mutableStateOf("") }
    var number by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Keys are the field names the text fields look up, such as "bank_name". Both local validation
    // and server validation replace the whole map.
    var errors by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var message by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }
    // rememberUpdatedState lets the confirmValueChange lambda, captured once by the sheet state,
    // read the current submitting value rather than the value from the first composition.
    val canDismiss by rememberUpdatedState(!submitting)
    // The key survives recompositions and failed attempts. Retrying unchanged input therefore
    // resends the same key, while any edit replaces it.
    var idempotencyKey by remember { mutableStateOf(newBankRequestKey()) }
    val scope = rememberCoroutineScope()
    // The sheet cannot be swiped away while a submission is in flight.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { canDismiss || it != SheetValue.Hidden },
    )

    // Any edit clears that field's error and starts a fresh request key.
    fun edited(field: String) {
        errors = errors - field
        message = null
        idempotencyKey = newBankRequestKey()
    }

    fun submit() {
        val input = BankAddInput(bankName, accountHolder, nric, number, note)
        val fieldErrors = input.fieldErrors()
        errors = fieldErrors
        // Local errors are assigned before the submitting check, so a blocked tap still shows
        // them. For example, an empty bank name yields a non-empty map, and onSubmit is never
        // called.
        if (fieldErrors.isNotEmpty() || submitting) return
        submitting = true
        // The coroutine runs in the composition's scope and is cancelled if the sheet leaves
        // composition mid-request.
        scope.launch {
            // On success, submitting is never reset, so the buttons stay disabled until onDismiss
            // removes the sheet.
            when (val result = onSubmit(input, idempotencyKey)) {
                is FinanceResult.Success -> onDismiss()
                is FinanceResult.Failure -> {
                    val error = result.error
                    if (error is AppError.Validation) {
                        // Each server field maps to its first message. An empty list maps to "",
                        // which still marks the field as an error (containsKey) but shows an empty
                        // supporting text.
                        errors = error.fields.mapValues { it.value.firstOrNull().orEmpty() }
                    }
                    // The key is not regenerated on failure, so a retry without edits reuses it.
                    message = bankRequestError(result.error)
                    submitting = false
                }
            }
        }
    }

    // Dismiss requests are ignored while a request is in flight.
    MeloModalBottomSheet(
        onDismissRequest = { if (!submitting) onDismiss() },
        sheetState = sheetState,
        canDismiss = !submitting,
    ) {
        // The content height is capped at 90% of the available space. imePadding comes before
        // verticalScroll, so the keyboard shrinks the scrollable area instead of covering the
        // fields.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .imePadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Add bank account", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Send a new payout account for review. Your account number and NRC stay in this form until you close it.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            OutlinedTextField(
                value = bankName,
                onValueChange = { bankName = it; edited("bank_name") },
                label = { Text("Bank") },
                isError = errors.containsKey("bank_name"),
                supportingText = errors["bank_name"]?.let { { Text(it) } },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("bank-add-bank-name"),
            )
            OutlinedTextField(
                value = accountHolder,
                onValueChange = { accountHolder = it; edited("account_holder_name") },
                label = { Text("Account holder") },
                isError = errors.containsKey("account_holder_name"),
                supportingText = errors["account_holder_name"]?.let { { Text(it) } },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("bank-add-holder"),
            )
            // The masking only changes how the value is drawn; nric still holds the plain text.
            OutlinedTextField(
                value = nric,
                onValueChange = { nric = it; edited("account_nric") },
                label = { Text("NRC") },
                isError = errors.containsKey("account_nric"),
                supportingText = errors["account_nric"]?.let { { Text(it) } },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("bank-add-nrc"),
            )
            OutlinedTextField(
                value = number,
                onValueChange = { number = it; edited("account_number") },
                label = { Text("Account number") },
                isError = errors.containsKey("account_number"),
                supportingText = errors["account_number"]?.let { { Text(it) } },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("bank-add-number"),
            )
            // The note never shows an error, but a server "note" error is still cleared on edit.
            OutlinedTextField(
                value = note,
                onValueChange = { note = it; edited("note") },
                label = { Text("Note") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                maxLines = 3,
                modifier = Modifier.fillMaxWidth().testTag("bank-add-note"),
            )
            // For example, bank " Acme " and number "123456789" give "Review: Acme • ****6789".
            if (bankName.isNotBlank() && number.isNotBlank()) {
                Text(
                    "Review: ${bankName.trim()} • ${maskBankAccountForReview(number)}",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            message?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            // Passes ::submit, so the validation and in-flight guard above apply to every tap.
            StudioPrimaryAction(
                label = if (submitting) "Submitting…" else "Submit for review",
                onClick = ::submit,
                enabled = !submitting,
                modifier = Modifier.fillMaxWidth().testTag("bank-add-submit"),
            )
            // Close bypasses the sheet's dismiss request and calls onDismiss directly, so it needs
            // its own disabled state while submitting.
            TextButton(
                onClick = onDismiss,
                enabled = !submitting,
                modifier = Modifier.heightIn(min = 48.dp).testTag("bank-add-dismiss"),
            ) {
                Text("Close")
            }
        }
    }
}

/**
 * Only Validation passes the server's own text through. Conflict and Network get fixed guidance,
 * and every other AppError falls to the generic else line.
 */
internal fun bankRequestError(error: AppError): String = when (error) {
    is AppError.Validation -> error.message
    is AppError.Conflict -> "This request changed. Refresh bank accounts and try again."
    is AppError.Network -> "Connection lost. Retry when you are online."
    else -> "Bank request could not be completed. Try again."
}

/**
 * Random.nextLong can be negative, which produces keys like "bank--42". Nothing checks a key for
 * uniqueness.
 */
internal fun newBankRequestKey(): String = "bank-${Random.nextLong()}"

internal fun maskBankAccountForReview(value: String?): String {
    // Trims only. Spaces or dashes inside the value are kept and count toward the length.
    val digits = value?.trim().orEmpty()
    // Four characters or fewer are fully hidden: "1234" and null give "****", while "12345" gives
    // "****2345".
    return if (digits.length <= 4) "****" else "****${digits.takeLast(4)}"
}
