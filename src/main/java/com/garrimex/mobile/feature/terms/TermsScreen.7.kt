/*
 * Renders the terms screen by branching on TermsUiState: a loading skeleton, an error column with
 * a message and Back button, or ReadyTerms once content is loaded. The composable holds no state
 * of its own. In the Ready case, the checkbox value and every callback come from the caller and
 * pass through unchanged.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Terms screen content for the given [state]. */
@Composable
fun TermsScreen(
    state: TermsUiState,
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    onOpenLink: (String) -> Unit,
    onPointChanged: (termsVersion: Int, accepted: Boolean) -> Unit,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Loading is matched as a single object, while Error and Ready are type checks, so `state` is
    // smart-cast inside those branches to reach its fields.
    when (state) {
        // The caller's modifier is forwarded so the skeleton occupies the same space as the other
        // states.
        TermsUiState.Loading -> TermsLoadingSkeleton(modifier)

        is TermsUiState.Error -> Column(
            modifier = modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // The column applies status bar, navigation bar and keyboard insets before scrolling,
            // so a long message scrolls within the visible area and the 24dp padding scrolls with
            // it.
            Text(
                text = "Couldn't load terms",
                style = Journal.Heading,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.height(8.dp))
            // `message` is readable here only because of the Error smart cast.
            Text(
                text = state.message,
                style = Journal.Body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(20.dp))
            // Only onBack is wired in the error state. The accept, decline, toggle and link
            // callbacks go unused until the state is Ready.
            EmberButton(label = "Back", onClick = onBack)
        }

        is TermsUiState.Ready -> ReadyTerms(
            ready = state,
            checked = checked,
            onToggle = onToggle,
            onOpenLink = onOpenLink,
            onPointChanged = onPointChanged,
            onAccept = onAccept,
            onDecline = onDecline,
            onBack = onBack,
            modifier = modifier,
        )
    }
}
