package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.GarriMexSpacing
import kotlinx.datetime.LocalDate

// Ledger filter controls: the platform, date and currency fields, and their reset and apply buttons.
@Composable
private fun LedgerFilterControls(
    draft: RoyaltyLedgerFilters,
    onEdited: (RoyaltyLedgerFilters) -> Unit,
    onApply: () -> Unit,
    onReset: () -> Unit,
) {
    // Local text holds partial input such as "2024-0" that doesn't parse yet. It resets only when
    // the committed date changes, so typing isn't overwritten by the draft.
    val fromState = remember(draft.from) { mutableStateOf(draft.from?.toString().orEmpty()) }
    val toState = remember(draft.to) { mutableStateOf(draft.to?.toString().orEmpty()) }

    OutlinedTextField(
        value = draft.platform.orEmpty(),
        onValueChange = { onEdited(draft.copy(platform = it.trim().takeIf { value -> value.isNotBlank() })) },
        label = { Text(Strings.royaltiesPlatformFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    OutlinedTextField(
        value = fromState.value,
        onValueChange = { value ->
            fromState.value = value
            val parsed = value.toLocalDateOrNull()
            // Copying may reject the new range, in which case the edit is not reported.
            if (parsed != null) {
                runCatching { draft.copy(from = parsed) }.getOrNull()?.let(onEdited)
            }
            if (value.isBlank()) {
                // Clearing the field removes the start bound instead of leaving the last parsed
                // date in place.
                runCatching { draft.copy(from = null) }.getOrNull()?.let(onEdited)
            }
        },
        label = { Text(Strings.royaltiesFromFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    OutlinedTextField(
        value = toState.value,
        onValueChange = { value ->
            toState.value = value
            val parsed = value.toLocalDateOrNull()
            if (parsed != null) {
                // As with the start date, a rejected copy leaves the typed text shown but the
                // draft unchanged.
                runCatching { draft.copy(to = parsed) }.getOrNull()?.let(onEdited)
            }
            if (value.isBlank()) {
                runCatching { draft.copy(to = null) }.getOrNull()?.let(onEdited)
            }
        },
        label = { Text(Strings.royaltiesToFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    OutlinedTextField(
        value = draft.currency.orEmpty(),
        onValueChange = { onEdited(draft.copy(currency = it.trim().takeIf { value -> value.isNotBlank() })) },
        label = { Text(Strings.royaltiesCurrencyFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    Text("Date filters use ISO format YYYY-MM-DD.", style = MaterialTheme.typography.labelSmall)

    Row(horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
        TextButton(onClick = onReset) { Text(Strings.royaltiesReset) }
        TextButton(onClick = onApply) { Text(Strings.royaltiesApply) }
    }
}

/**
 * Malformed or partial dates give null instead of throwing, so the edit is skipped.
 */
private fun String.toLocalDateOrNull(): LocalDate? =
    runCatching { LocalDate.parse(this) }.getOrNull()
