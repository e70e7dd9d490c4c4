/*
 * Builds the shared Compose frame for the release-intake steps. IntakeStepScaffold first puts the
 * strings and field errors into composition locals through IntakeContentContext. It then fits
 * everything into a pane from IntakeSafeArea and stacks, in order, a header, the progress row, a
 * body that depends on the state, an optional save row and a footer. The body and the footer pick
 * among draft loading, unreadable draft, options failure, options loading and the step's content
 * in a fixed order of priority. Header, progress and footer read LocalIntakeStrings, so outside
 * IntakeContentContext they fall back to a default IntakeStrings().
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassScene

/** The intake strings for every composable below a screen or step. */
val LocalIntakeStrings = staticCompositionLocalOf { IntakeStrings() }

/** True inside the two-page book layout of the tracks step. */
val LocalIntakeBookGeometry = compositionLocalOf { false }

/** Field errors of the current state, keyed like ReleaseIntakeValidation's keys. */
internal val LocalIntakeFieldErrors = compositionLocalOf<Map<String, List<String>>> { emptyMap() }

/** Provides the strings and the field errors of [state] to the intake kit below. */
@Composable
fun IntakeContentContext(
    state: ReleaseIntakeState,
    strings: IntakeStrings,
    content: @Composable () -> Unit,
) {
    // Strings sit in a static local, so a new IntakeStrings recomposes everything below. Field
    // errors sit in a dynamic local, so a change there recomposes only the composables that read
    // it.
    CompositionLocalProvider(
        LocalIntakeStrings provides strings,
        LocalIntakeFieldErrors provides state.fieldErrors,
        content = content,
    )
}

/**
 * Keeps content inside the safe drawing area. Outside the book layout, a separating hinge keeps the
 * content to the larger of the panes it leaves.
 */
@Composable
fun IntakeSafeArea(
    layout: IntakeAdaptiveLayout,
    content: @Composable () -> Unit,
) {
    // Only the top and horizontal insets are applied here, so maxWidth and maxHeight describe the
    // space left after them. The bottom is handled later by the scaffold's imePadding and
    // navigationBarsPadding.
    BoxWithConstraints(
        Modifier.fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)),
    ) {
        // The book layout spreads across the hinge on purpose, so it always gets the full area.
        val pane = if (layout.mode == IntakeLayoutMode.BookTracks) {
            null
        } else {
            // Panes are given as plain dp numbers. Empty panes are dropped and the largest area
            // wins. For example, 400×800 beats 380×800. On a tie maxByOrNull keeps the first pane,
            // and with no panes left the result is null.
            intakeContentPanes(layout, maxWidth.value, maxHeight.value)
                .filter { it.width > 0f && it.height > 0f }
                .maxByOrNull { it.width * it.height }
        }
        // With no usable pane the content fills the whole safe area.
        if (pane == null) {
            Box(Modifier.fillMaxSize()) { content() }
        } else {
            // The offset moves the box relative to the constraints box without changing its
            // measured size, and size pins the box to the chosen pane.
            Box(
                Modifier.offset(x = pane.left.dp, y = pane.top.dp)
                    .size(width = pane.width.dp, height = pane.height.dp),
            ) { content() }
        }
    }
}

/**
 * The frame of every intake step: header, progress, the step's content and the footer. While the
 * draft loads a spinner stands in for the content; an unreadable draft or failed options show
 * their notice with retry instead.
 */
@Composable
fun IntakeStepScaffold(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
    canContinue: Boolean = true,
    primaryLabel: String? = null,
    primaryAction: (() -> Unit)? = null,
    scrollable: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // While a submit or an exit is running, the header, progress, notice buttons and footer are
    // all disabled, which stops a second navigation or write from starting.
    val enabled = !state.submitting && !state.exiting
    // Each callback object is remembered per component, so it keeps its identity across
    // recompositions and is rebuilt only when a different component is passed.
    val back = remember(component) { ScaffoldBack(component) }
    val next = remember(component) { ScaffoldNext(component) }
    val selectStep = remember(component) { ScaffoldSelectStep(component) }
    val leave = remember(component) { ScaffoldRequestLeave(component) }
    IntakeContentContext(state, strings) {
        MeloGlassScene(modifier) {
            IntakeSafeArea(layout) {
                Column(
                    Modifier.fillMaxSize()
                        .imePadding()
                        .navigationBarsPadding()
                        .padding(horizontal = if (layout.wide) 28.dp else 20.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    IntakeHeader(
                        current = state.step,
                        wide = layout.wide,
                        onBack = back,
                        enabled = enabled,
                        onClose = leave,
                    )
                    IntakeProgress(
                        current = state.step,
                        wide = layout.wide,
                        onStepClick = selectStep,
                        enabled = enabled,
                    )
                    // The first matching branch wins. For example, if the draft is loading and
                    // options are still null, the spinner shows rather than an options error.
                    when {
                        state.draftLoading -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.dp)
                        }
                        // An unreadable draft hides the step content entirely, leaving only retry
                        // or discard.
                        state.hasUnreadableDraft -> Column(
                            Modifier.fillMaxWidth().weight(1f),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            IntakeNotice(
                                strings.text("Saved draft could not be opened", "သိမ်းထားသော မူကြမ်းကို ဖွင့်မရပါ"),
                                strings.text(
                                    "Try again, or discard it and start a new release.",
                                    "ထပ်ကြိုးစားပါ၊ သို့မဟုတ် ဖျက်ပြီး Release အသစ် စတင်ပါ။",
                                ),
                                error = true,
                            )
                            // Both buttons share the scaffold-wide enabled flag, so neither can
                            // fire while a submit or an exit is in progress.
                            OutlinedButton(remember(component) { ScaffoldRetryDraftLoad(component) }, enabled = enabled) {
                                Text(strings.text("Try again", "ထပ်ကြိုးစားမည်"))
                            }
                            OutlinedButton(remember(component) { ScaffoldRequestDiscard(component) }, enabled = enabled) {
                                Text(strings.text("Discard draft", "မူကြမ်း ဖျက်မည်"), color = DarkStudioPalette.error)
                            }
                        }
                        // An options error matters only while no options have loaded. Once options
                        // exist, a later optionsError does not replace the step content.
                        state.options == null && state.optionsError != null -> Box(Modifier.fillMaxWidth().weight(1f)) {
                            IntakeOptionsError(remember(component) { ScaffoldLoadOptions(component) })
                        }
                        // Options are still null with no error, so they are treated as loading. In
                        // the branch that follows, the content gets the remaining height through
                        // weight(1f). When scrollable is false it is not wrapped in
                        // verticalScroll, and it then has to handle its own overflow.
                        state.options == null -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.dp)
                        }
                        else -> Column(
                            Modifier.fillMaxWidth()
                                .weight(1f)
                                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            content = content,
                        )
                    }
                    // A write failure keeps the answers in memory; saving again is offered here.
                    if (state.storageError == IntakeStorageError.WriteFailed) {
                        // This row appears under whichever body branch was chosen, so a write
                        // failure stays visible even during loading or error states.
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            IntakeHelp(strings.text("Draft not saved", "မူကြမ်း မသိမ်းရသေးပါ"), Modifier.weight(1f))
                            OutlinedButton(remember(component) { ScaffoldSave(component) }, enabled = enabled) {
                                Text(strings.text("Save", "သိမ်းမည်"))
                            }
                        }
                    }
                    // Same condition as the options-error body: the footer's primary button
                    // becomes a retry of the options load. It stays disabled while optionsLoading
                    // is true, so taps cannot stack requests.
                    if (state.options == null && state.optionsError != null) {
                        IntakeFooter(
                            current = state.step,
                            onBack = back,
                            onNext = remember(component) { ScaffoldLoadOptionsAgain(component) },
                            wide = layout.wide,
                            enabled = enabled && !state.optionsLoading,
                            nextLabel = strings.text("Retry", "ထပ်ကြိုးစားမည်"),
                        )
                    } else {
                        // A step-supplied primaryAction replaces the default next action. Continue
                        // also stays off while the draft loads, while it is unreadable, or before
                        // options arrive, whatever canContinue says.
                        IntakeFooter(
                            current = state.step,
                            onBack = back,
                            onNext = primaryAction ?: next,
                            wide = layout.wide,
                            enabled = enabled,
                            nextLabel = primaryLabel,
                            nextEnabled = canContinue && !state.draftLoading && !state.hasUnreadableDraft && state.options != null,
                        )
                    }
                }
            }
        }
    }
}

/** Back action, the current step's name and position, and an optional close action. */
@Composable
fun IntakeHeader(
    current: IntakeStep,
    wide: Boolean,
    onBack: () -> Unit,
    enabled: Boolean,
    onClose: (() -> Unit)? = null,
) {
    // Reads the strings provided by IntakeContentContext, or the default IntakeStrings() when none
    // was provided.
    val strings = LocalIntakeStrings.current
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        IntakeIconAction(IntakeIcons.ChevronLeft, strings.back, onBack, enabled)
        Column(Modifier.weight(1f)) {
            Text(
                strings.newRelease,
                fontSize = if (wide) 22.sp else 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.semantics { heading() },
            )
            // The position is 1-based out of all steps. For example, a step with ordinal 2 among
            // five steps reads "… · 3/5".
            Text(
                "${strings.step(current)} · ${current.ordinal + 1}/${IntakeStep.entries.size}",
                color = DarkStudioPalette.secondaryText,
                fontSize = 13.sp,
            )
        }
        // A null onClose renders no close action at all, not a disabled one.
        if (onClose != null) IntakeCloseAction(onClose, enabled = enabled)
    }
}

/**
 * One segment per step; done and current segments are highlighted. A tap asks for that step, and
 * the component decides whether it can be reached. Wide layouts also name every step.
 */
@Composable
fun IntakeProgress(
    current: IntakeStep,
    wide: Boolean,
    onStepClick: (IntakeStep) -> Unit,
    enabled: Boolean,
) {
    val strings = LocalIntakeStrings.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A segment counts as reached when its ordinal is at or before the current one. With
        // current ordinal 2, segments 0, 1 and 2 are highlighted.
        IntakeStep.entries.forEach { step ->
            val reached = step.ordinal <= current.ordinal
            // Tapping the current step is disabled, and taps on other steps only report the
            // request. The test tag lowercases the step name, so Supplier becomes
            // "intake-step-supplier".
            Column(
                Modifier.weight(1f)
                    .heightIn(min = if (wide) 40.dp else 24.dp)
                    .clickable(enabled = enabled && step != current, role = Role.Tab) { onStepClick(step) }
                    .semantics {
                        // Screen readers get each step's name and which tab is selected, even on
                        // narrow layouts where no label is drawn.
                        contentDescription = strings.step(step)
                        selected = step == current
                    }
                    .testTag("intake-step-${step.name.lowercase()}"),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Box(
                    Modifier.fillMaxWidth().height(4.dp).background(
                        if (reached) DarkStudioPalette.primaryAction else DarkStudioPalette.divider,
                        RoundedCornerShape(2.dp),
                    ),
                )
                if (wide) {
                    Text(
                        strings.step(step),
                        fontSize = 12.sp,
                        maxLines = 1,
                        color = if (step == current) DarkStudioPalette.primaryText else DarkStudioPalette.secondaryText,
                    )
                }
            }
        }
    }
}

/**
 * Back and continue. On the first step back leaves the intake; the continue label names the next
 * step unless [nextLabel] is given.
 */
@Composable
fun IntakeFooter(
    current: IntakeStep,
    onBack: () -> Unit,
    onNext: () -> Unit,
    wide: Boolean,
    enabled: Boolean,
    nextLabel: String? = null,
    nextEnabled: Boolean = true,
) {
    val strings = LocalIntakeStrings.current
    // Narrow layouts use taller buttons, 54 dp against 48 dp on wide ones.
    val height = if (wide) 48.dp else 54.dp
    // On wide layouts both buttons keep their natural width and pack to the end. On narrow layouts
    // each button takes weight(1f), so they split the row equally.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, if (wide) Alignment.End else Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedButton(
            onClick = onBack,
            enabled = enabled,
            modifier = Modifier.height(height).then(if (wide) Modifier else Modifier.weight(1f)).testTag("intake-back"),
        ) {
            // Only the label changes on the Supplier step; the button still calls the same onBack.
            Text(if (current == IntakeStep.Supplier) strings.cancel else strings.back)
        }
        Button(
            onClick = onNext,
            enabled = enabled && nextEnabled,
            colors = ButtonDefaults.buttonColors(
                containerColor = DarkStudioPalette.primaryAction,
                contentColor = DarkStudioPalette.onPrimaryAction,
            ),
            modifier = Modifier.height(height).then(if (wide) Modifier else Modifier.weight(1f)).testTag("intake-next"),
        ) {
            // A custom label, such as "Retry" from the scaffold, is shown without the arrow icon.
            // The arrow appears only with the default continue label.
            Text(nextLabel ?: strings.continueLabel, fontWeight = FontWeight.SemiBold)
            if (nextLabel == null) {
                Icon(IntakeIcons.ArrowRight, null, Modifier.padding(start = 6.dp).size(18.dp))
            }
        }
    }
}
