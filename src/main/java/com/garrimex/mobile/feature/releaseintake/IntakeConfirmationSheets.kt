/*
 * Shows the confirmation overlay for the release intake flow, or nothing when the overlay is None.
 * One shared content lambda builds the icon, title, help text, resume progress, storage error
 * notice, spinner and action buttons from ReleaseIntakeState. Wide layouts host that content in a
 * full-screen Dialog placed within computed safe bounds, and other layouts host it in a modal
 * bottom sheet. Button presses go straight to ReleaseIntakeComponent methods. A single canDismiss
 * flag, false while submitting, exiting or saving, disables every button and blocks dismissal in
 * both hosts.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloModalBottomSheet
import com.garrimex.mobile.core.ui.StudioDestructiveAction
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioSecondaryAction
import com.garrimex.mobile.core.ui.meloGlass

/**
 * Recomposes from state alone and keeps no decision state of its own. onContinue defaults to
 * component::continueDraft, so callers can swap the Resume action without touching the component.
 * fullWindow defaults to layout.window and is used only to compute the dialog's safe layout.
 */
@Composable
fun IntakeConfirmationSheets(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    strings: IntakeStrings = IntakeStrings(),
    onContinue: () -> Unit = component::continueDraft,
    fullWindow: IntakeWindowSnapshot = layout.window
) {
    // The early return means the later when over overlay never reaches None at runtime.
    val overlay = state.overlay
    if (overlay == IntakeOverlay.None) return
    // Any of the three busy flags locks the overlay, so a half-finished save, exit or submit
    // cannot be cut short by a button press, back press, outside tap or swipe.
    val canDismiss = !state.submitting && !state.exiting && !state.saving
    // The content is a ColumnScope extension so the same lambda can be passed as content to either
    // host's Column without duplicating the button logic.
    val overlayContent: @Composable ColumnScope.() -> Unit = {
        val destructive = overlay in setOf(IntakeOverlay.Discard, IntakeOverlay.StartAgain)
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 56dp tile, tinted at 14% alpha with a 30% alpha border. It uses the error colour
            // only for Discard and StartAgain and the primary action colour for every other
            // overlay.
            Box(
                Modifier.size(56.dp).background(
                    color = (if (destructive) DarkStudioPalette.error else DarkStudioPalette.primaryAction)
                        .copy(alpha = .14f),
                    shape = RoundedCornerShape(18.dp)
                ).border(
                    1.dp,
                    (if (destructive) DarkStudioPalette.error else DarkStudioPalette.primaryAction)
                        .copy(alpha = .30f),
                    RoundedCornerShape(18.dp)
                ),
                contentAlignment = Alignment.Center
            ) {
                // The content description is null, so screen readers skip the icon and read the
                // heading below.
                Icon(
                    if (destructive) IntakeIcons.Alert else IntakeIcons.disc,
                    null,
                    Modifier.size(26.dp),
                    if (destructive) DarkStudioPalette.error else DarkStudioPalette.primaryAction
                )
            }
            // The title is picked per overlay despite the variable name. The else branch serves
            // Resume, the only remaining case that can reach this point.
            val leaveTitle = when (overlay) {
                IntakeOverlay.Leave -> strings.leaveTitle
                IntakeOverlay.Discard, IntakeOverlay.StartAgain -> strings.discardTitle
                IntakeOverlay.ConfirmTypeChange -> strings.text(
                    "Change release type?",
                    "Release အမျိုးအစား ပြောင်းမလား။"
                )

                IntakeOverlay.ConfirmRevenueScope -> strings.replaceTitle
                else -> strings.text(
                    "Continue your release?",
                    "သင့် Release ကို ဆက်ဖြည့်မလား။"
                )
            }
            // For ConfirmTypeChange the proposed type's enum name goes into the sentence, and a
            // null proposedType leaves an empty string there.
            val leaveHelp = when (overlay) {
                IntakeOverlay.Leave -> strings.leaveHelp
                IntakeOverlay.Discard, IntakeOverlay.StartAgain ->
                    strings.discardHelp(state.draft.releaseTitle, state.draft.releaseType)

                IntakeOverlay.ConfirmRevenueScope -> strings.replaceHelp
                IntakeOverlay.ConfirmTypeChange -> strings.text(
                    "Changing to ${state.proposedType?.name ?: ""} removes tracks beyond its limit. " +
                        "Your current tracks stay until you confirm.",
                    "${state.proposedType?.name ?: ""} သို့ ပြောင်းလျှင် သတ်မှတ်ပုဒ်ရေထက် ကျော်သော သီချင်းများ ပျက်မည်။ " +
                        "အတည်မပြုမချင်း လက်ရှိသီချင်းများ မပြောင်းပါ။"
                )

                else -> strings.text(
                    "Your unfinished release is saved on this device.",
                    "မပြီးသေးသော Release ကို ဤစက်တွင် သိမ်းထားသည်။"
                )
            }
            // Myanmar text gets taller line heights, 37 against 30 here and 27 against 23 below,
            // so stacked glyphs are not clipped at the same font size.
            Text(
                leaveTitle,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = (if (strings.myanmar) 37 else 30).sp,
                modifier = Modifier.semantics { heading() }
            )
            Text(
                leaveHelp,
                color = DarkStudioPalette.noteText,
                fontSize = 15.sp,
                lineHeight = (if (strings.myanmar) 27 else 23).sp,
                textAlign = TextAlign.Center
            )
            // Resume shows where the draft stopped. Progress is the step ordinal plus one over a
            // fixed 7. For example, ordinal 2 renders "3/7" and a bar at 3/7 ≈ 0.43.
            if (overlay == IntakeOverlay.Resume) {
                Text(
                    state.draft.releaseTitle.ifBlank { strings.newRelease },
                    fontWeight = FontWeight.SemiBold
                )
                IntakeHelp(
                    "${state.draft.releaseType.name} · " +
                        "${strings.step(state.step)} · ${state.step.ordinal + 1}/7"
                )
                // The saved-time line appears only when savedAt is non-null.
                state.savedAt?.let { IntakeHelp(strings.savedTime(it)) }
                LinearProgressIndicator(
                    { (state.step.ordinal + 1) / 7f },
                    Modifier.fillMaxWidth()
                )
            }
            // The write failure notice is not tied to one overlay, so it appears under whichever
            // confirmation is open when a save or delete fails.
            if (state.storageError == IntakeStorageError.WriteFailed) {
                IntakeNotice(
                    strings.text(
                        "Draft could not be saved or removed",
                        "မူကြမ်းကို သိမ်းခြင်း သို့မဟုတ် ဖျက်ခြင်း မအောင်မြင်ပါ"
                    ),
                    strings.text(
                        "Your answers are still here. Try the action again.",
                        "ဖြည့်ထားသမျှ ရှိနေဆဲဖြစ်သည်။ ထပ်ကြိုးစားပါ။"
                    ),
                    error = true
                )
            }
            // The spinner covers saving and exiting but not submitting, even though all three
            // disable the buttons.
            if (state.saving || state.exiting) {
                CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
            }
            Spacer(Modifier.height(2.dp))
            // Each overlay maps to its own button set. Every button takes canDismiss as its
            // enabled flag.
            when (overlay) {
                // Leave offers three exits: keep editing closes the overlay, save and leave
                // persists first, and the text button discards.
                IntakeOverlay.Leave -> {
                    StudioPrimaryAction(
                        strings.keepEditing,
                        { component.dismissOverlay() },
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                    StudioSecondaryAction(
                        strings.saveLeave,
                        { component.saveAndLeave() },
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                    // This discard passes true, while the Discard and StartAgain branch calls
                    // confirmDiscard with its default argument.
                    TextButton(
                        { component.confirmDiscard(true) },
                        Modifier.heightIn(min = 48.dp),
                        enabled = canDismiss
                    ) { Text(strings.discardDraft, color = DarkStudioPalette.error) }
                }

                // Discard and StartAgain share the destructive confirm button and a keep-draft
                // button that only closes the overlay.
                IntakeOverlay.Discard, IntakeOverlay.StartAgain -> {
                    StudioDestructiveAction(
                        strings.discardDraft,
                        { component.confirmDiscard() },
                        Modifier.fillMaxWidth(),
                        canDismiss
                    )
                    StudioSecondaryAction(
                        strings.keepDraft,
                        { component.dismissOverlay() },
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                }

                // Replacing applies the proposed scope, and keeping just closes the
                // overlay.
                IntakeOverlay.ConfirmRevenueScope -> {
                    StudioPrimaryAction(
                        strings.replaceSplits,
                        { component.confirmRevenueScope() },
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                    StudioSecondaryAction(
                        strings.keepSplits,
                        { component.dismissOverlay() },
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                }

                // The destructive button commits the type change. Keep editing closes the overlay
                // and leaves the tracks unchanged, as the help text promises.
                IntakeOverlay.ConfirmTypeChange -> {
                    StudioDestructiveAction(
                        strings.text(
                            "Change type and remove extra tracks",
                            "အမျိုးအစားပြောင်းပြီး ပိုသောသီချင်းများ ဖယ်မည်"
                        ),
                        { component.confirmTypeChange() },
                        Modifier.fillMaxWidth(),
                        canDismiss
                    )
                    StudioSecondaryAction(
                        strings.keepEditing,
                        { component.dismissOverlay() },
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                }

                // Continue runs the injected onContinue.
                IntakeOverlay.Resume -> {
                    StudioPrimaryAction(
                        strings.continueLabel,
                        onContinue,
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                    // Start again asks for the StartAgain confirmation first.
                    StudioSecondaryAction(
                        strings.text("Start again", "အစမှ ပြန်စမည်"),
                        { component.requestStartAgain() },
                        Modifier.fillMaxWidth(),
                        canDismiss,
                        shape = CircleShape,
                        height = 54.dp
                    )
                }

                // This branch is needed only so the when stays exhaustive over IntakeOverlay.
                IntakeOverlay.None -> Unit
            }
        }
    }
    // Both hosts are built inside IntakeContentContext, which receives the same state and strings
    // as the content.
    IntakeContentContext(state, strings) {
        // The wide flag alone picks the host: a centred dialog card when true, a bottom sheet
        // otherwise.
        if (layout.wide) {
            // Keep the confirmation inside the dialog's computed safe bounds.
            Dialog(
                onDismissRequest = { if (canDismiss) component.dismissOverlay() },
                properties = DialogProperties(
                    dismissOnBackPress = canDismiss,
                    dismissOnClickOutside = canDismiss,
                    usePlatformDefaultWidth = false
                )
            ) {
                // These three values are the inputs for turning the padded box's window position
                // from pixels into dp.
                val density = LocalDensity.current
                // bounds holds the box's top-left corner in window pixels. boundsReady stays false
                // until the first layout pass reports a position.
                var bounds by remember { mutableStateOf(Offset.Zero) }
                var boundsReady by remember { mutableStateOf(false) }
                BoxWithConstraints(
                    // Only the top and horizontal safe-drawing insets apply here; the content
                    // box below pads for the navigation bar.
                    Modifier.fillMaxSize()
                        .windowInsetsPadding(
                            WindowInsets.safeDrawing.only(
                                WindowInsetsSides.Top + WindowInsetsSides.Horizontal
                            )
                        )
                        .imePadding()
                        .onGloballyPositioned {
                            // The position is recorded after insets and IME padding are applied,
                            // so it marks where the usable area starts.
                            bounds = it.positionInWindow()
                            boundsReady = true
                        }
                ) {
                    // Pixels become dp by dividing by density, e.g. x = 48 px at density 2.0 gives
                    // left = 24.
                    val dialogLayout = intakeDialogLayout(
                        fullWindow,
                        state.step,
                        left = bounds.x / density.density,
                        top = bounds.y / density.density,
                        width = maxWidth.value,
                        height = maxHeight.value
                    )
                    // Nothing is drawn until bounds is known, which keeps the first frame from
                    // laying out with a zero offset. IntakeSafeArea receives the computed
                    // dialogLayout.
                    if (boundsReady) IntakeSafeArea(dialogLayout) {
                        // Navigation bar padding is applied here because the outer insets leave
                        // out the bottom side. The extra 20dp keeps the card off the edges.
                        Box(
                            Modifier.fillMaxSize()
                                .navigationBarsPadding()
                                .padding(20.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The card is capped at 440dp wide. It scrolls inside its glass
                            // surface when content is taller than the space, for example with the
                            // keyboard up.
                            Column(
                                Modifier.widthIn(
                                    max = 440.dp
                                )
                                    .fillMaxWidth()
                                    .meloGlass(
                                        RoundedCornerShape(30.dp),
                                        MeloGlassKind.Modal
                                    )
                                    .testTag("intake-confirmation-surface")
                                    .verticalScroll(rememberScrollState())
                                    .padding(start = 24.dp, top = 28.dp, end = 24.dp, bottom = 22.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                                content = overlayContent
                            )
                        }
                    }
                }
            }
        } else {
            // Partial expansion is skipped, so the sheet opens fully. confirmValueChange rejects a
            // move to Hidden while canDismiss is false, so a swipe down during a save snaps back
            // and other sheet states stay allowed.
            val sheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
                confirmValueChange = { canDismiss || it != SheetValue.Hidden }
            )
            // The dismiss request goes straight to dismissOverlay, and canDismiss is also handed
            // to the sheet wrapper.
            MeloModalBottomSheet(
                onDismissRequest = component::dismissOverlay,
                sheetState = sheetState,
                canDismiss = canDismiss
            ) {
                // There is no top padding here, unlike the dialog card. IME padding comes before
                // scrolling so the keyboard shrinks the scroll viewport instead of covering the
                // buttons.
                Column(
                    Modifier.fillMaxWidth()
                        .testTag("intake-confirmation-surface")
                        .imePadding()
                        .verticalScroll(rememberScrollState())
                        .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = overlayContent
                )
            }
        }
    }
}
