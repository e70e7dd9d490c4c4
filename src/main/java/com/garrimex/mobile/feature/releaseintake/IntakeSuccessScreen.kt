/*
 * Shows the confirmation screen for a submitted release intake, and shows nothing until the state
 * carries a receipt. The receipt's status selects the heading and help text, and any status other
 * than "submitted" also shows the review note and review time. It also shows the reference code, a
 * notice when unsent edits were recovered, a copy button and a button to go to releases. The copy
 * callback and the bottom SnackbarHost share one SnackbarHostState, so results of the copy action
 * appear as snackbars over the content.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.platform.PlatformActionResult
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassScene
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioSecondaryAction

import kotlinx.coroutines.launch

/**
 * The onGoToReleases parameter defaults to the component's goToReleases, so callers can swap the
 * navigation target without changing the component.
 */
@Composable
fun IntakeSuccessScreen(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    platformActions: PlatformActions,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
    onGoToReleases: () -> Unit = component::goToReleases,
) {
    // With no receipt the function composes nothing and returns before its remember calls, so the
    // snackbar state and coroutine scope exist only once a receipt is present.
    val receipt = state.receipt ?: return
    // The copy callback below and the SnackbarHost at the bottom of the Box both use this state; a
    // separate instance on either side would leave copy results unseen.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The content is wrapped in three layers, from outside in: the strings context, the glass
    // scene that takes the caller's modifier, and the layout-aware safe area.
    IntakeContentContext(state = state, strings = strings) { MeloGlassScene(modifier) { IntakeSafeArea(layout) {
        Box(Modifier.fillMaxSize().imePadding(), contentAlignment = Alignment.TopStart) {
            // The column scrolls so that a long review note still fits on short screens. Its top
            // offset is 90.dp on wide layouts and 150.dp otherwise.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .navigationBarsPadding().padding(horizontal = 20.dp)
                .padding(top = if (layout.wide) 90.dp else 150.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // The card is capped at 560.dp wide, so on wide screens it stays a centred panel
                // rather than spanning the display.
                IntakeCard(Modifier.widthIn(max = 560.dp), layout.wide) {
                    // Inner padding is 20.dp only on wide layouts; narrow layouts rely on the
                    // outer 20.dp horizontal padding alone.
                    Column(Modifier.fillMaxWidth().padding(if (layout.wide) 20.dp else 0.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.size(72.dp).background(
                            DarkStudioPalette.success.copy(alpha = 0.14f), CircleShape,
                        ), contentAlignment = Alignment.Center) {
                            Icon(IntakeIcons.check, null, Modifier.size(34.dp), DarkStudioPalette.success)
                        }
                        // Only "reviewed" and "changes_requested" get their own titles, and every
                        // other status, "submitted" included, falls back to strings.successTitle.
                        // Line height grows from 34.sp to 42.sp when strings.myanmar is set.
                        Text(
                            when (receipt.status) { "reviewed" -> strings.text("Metadata reviewed", "\u1021\u1001\u103b\u1000\u103a\u1021\u101c\u1000\u103a \u1005\u1005\u103a\u1006\u1031\u1038\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e"); "changes_requested" -> strings.text("Changes requested", "\u1015\u103c\u1004\u103a\u1006\u1004\u103a\u101b\u1014\u103a \u1010\u1031\u102c\u1004\u103a\u1038\u1006\u102d\u102f\u1011\u102c\u1038\u101e\u100a\u103a"); else -> strings.successTitle },
                            Modifier.semantics { heading() }, fontSize = 26.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center, lineHeight = if (strings.myanmar) 42.sp else 34.sp,
                        )
                        // Uses the same status mapping as the title, so the heading and the help
                        // text always come from the same branch.
                        Text(
                            when (receipt.status) { "reviewed" -> strings.text("Your release metadata has been reviewed.", "Release \u1021\u1001\u103b\u1000\u103a\u1021\u101c\u1000\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1005\u1005\u103a\u1006\u1031\u1038\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u104b"); "changes_requested" -> strings.text("Please review the team's note below.", "\u1021\u1031\u102c\u1000\u103a\u1015\u102b \u1021\u1016\u103d\u1032\u1037\u104f \u1019\u103e\u1010\u103a\u1001\u103b\u1000\u103a\u1000\u102d\u102f \u1005\u1005\u103a\u1006\u1031\u1038\u1015\u102b\u104b"); else -> strings.successHelp },
                            color = DarkStudioPalette.secondaryText, textAlign = TextAlign.Center,
                        )

                        // Unknown statuses also pass this check, so they show the review section
                        // too.
                        if (receipt.status != "submitted") {
                            // A null or blank note shows no notice. The third argument is true
                            // only for "changes_requested".
                            receipt.reviewNote?.takeIf { it.isNotBlank() }?.let {
                                IntakeNotice(
                                    strings.text("Review note", "\u1005\u1005\u103a\u1006\u1031\u1038\u1001\u103b\u1000\u103a"), it,
                                    receipt.status == "changes_requested",
                                )
                            }
                            // When reviewedAt is null, no time line is drawn.
                            receipt.reviewedAt?.let { IntakeHelp(strings.reviewedTime(it)) }
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(strings.referenceCode, color = DarkStudioPalette.secondaryText, fontSize = 13.sp)
                        Text(
                            receipt.referenceCode, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center, lineHeight = 34.sp,
                        )
                        Text(
                            strings.referenceHelp, color = DarkStudioPalette.secondaryText,
                            fontSize = 14.sp, textAlign = TextAlign.Center,
                            lineHeight = if (strings.myanmar) 25.sp else 21.sp,
                        )
                        // This depends only on state.hasUnsentEdits, not on the receipt status, so
                        // it can appear alongside any title.
                        if (state.hasUnsentEdits) IntakeNotice(
                            strings.text("Earlier submission recovered", "\u101a\u1001\u1004\u103a\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1019\u103e\u102f \u1015\u103c\u1014\u103a\u101b\u101b\u103e\u102d\u1015\u102b\u1015\u103c\u102e"),
                            strings.text(
                                "This code belongs to your original submission. Newer unsent edits remain saved on this device.",
                                "\u1024\u1014\u1036\u1015\u102b\u1010\u103a\u101e\u100a\u103a \u1019\u1030\u101c\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1019\u103e\u102f\u1021\u1010\u103d\u1000\u103a\u1016\u103c\u1005\u103a\u101e\u100a\u103a\u104b \u1014\u1031\u102c\u1000\u103a\u1015\u102d\u102f\u1004\u103a\u1038 \u1019\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u101b\u101e\u1031\u1038\u101e\u1031\u102c \u1015\u103c\u1004\u103a\u1006\u1004\u103a\u1019\u103e\u102f\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1024\u1005\u1000\u103a\u1010\u103d\u1004\u103a \u101e\u102d\u1019\u103a\u1038\u1011\u102c\u1038\u101e\u100a\u103a\u104b",
                            ),
                        )
                        // The lambda is rebuilt whenever platformActions, receipt, strings or
                        // scope changes, so a click never copies a stale code.
                        val onCopy: () -> Unit = remember(platformActions, receipt, strings, scope) {
                            {
                                // The copy runs synchronously on click, so its result is known
                                // before the coroutine starts.
                                val result = platformActions.copy(receipt.referenceCode, strings.referenceCode)
                                // showSnackbar suspends, so it runs in the composition scope. If
                                // the screen leaves composition, that scope is cancelled and the
                                // pending snackbar with it.
                                scope.launch {
                                    // For example, a Success result shows strings.codeCopied, and
                                    // any other result shows its own message.
                                    snackbarHostState.showSnackbar(
                                        if (result is PlatformActionResult.Success) strings.codeCopied
                                        else result.message,
                                    )
                                }
                            }
                        }
                        // The copy button runs onCopy, and like the primary button below it fills
                        // the card width at 54.dp with a circular shape.
                        StudioSecondaryAction(
                            strings.copyCode, onCopy, Modifier.fillMaxWidth(), icon = {
                            }, shape = CircleShape, height = 54.dp,
                        )
                        // The primary button calls onGoToReleases directly; this screen does no
                        // cleanup of its own before navigating.
                        StudioPrimaryAction(
                            strings.goReleases, onGoToReleases, Modifier.fillMaxWidth(),
                            shape = CircleShape, height = 54.dp,
                        )
                    }
                }
            }
            // The host sits in the outer Box, not in the scrolling column, so snackbars stay
            // pinned above the navigation bar however far the content is scrolled.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
        }
    } } }
}
