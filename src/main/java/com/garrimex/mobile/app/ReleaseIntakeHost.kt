/*
 * Hosts the release intake flow and its receipt view, fitting each screen to where its content
 * sits in the window. Both composables read the root window snapshot from LocalIntakeWindow and
 * record their own origin in window pixels. They convert that origin to dp and build a
 * content-relative snapshot with intakeWindowAtContent, which intakeAdaptiveLayout turns into the
 * layout passed to every screen. ReleaseIntakeHost picks a start, success or per-step form screen
 * from the host's presentation and state flows. IntakeReceiptHost picks a loading, receipt or
 * retry view from the host's receipt flow.
 */
package com.garrimex.mobile.app

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.feature.releaseintake.IntakeAgreementStep
import com.garrimex.mobile.feature.releaseintake.IntakeConfirmationSheets
import com.garrimex.mobile.feature.releaseintake.IntakeDistributionStep
import com.garrimex.mobile.feature.releaseintake.IntakeLayoutMode
import com.garrimex.mobile.feature.releaseintake.IntakeReleaseStep
import com.garrimex.mobile.feature.releaseintake.IntakeRevenueStep
import com.garrimex.mobile.feature.releaseintake.IntakeReviewStep
import com.garrimex.mobile.feature.releaseintake.IntakeStartScreen
import com.garrimex.mobile.feature.releaseintake.IntakeStep
import com.garrimex.mobile.feature.releaseintake.IntakeStrings
import com.garrimex.mobile.feature.releaseintake.IntakeSuccessScreen
import com.garrimex.mobile.feature.releaseintake.IntakeSupplierStep
import com.garrimex.mobile.feature.releaseintake.IntakeTracksStep
import com.garrimex.mobile.feature.releaseintake.IntakeWindowSnapshot
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeState
import com.garrimex.mobile.feature.releaseintake.intakeAdaptiveLayout
import com.garrimex.mobile.feature.releaseintake.intakeWindowAtOrigin

/**
 * Being static, a change to the provided value recomposes everything under the provider, not only
 * the readers; without a provider, readers get the default snapshot.
 */
val LocalIntakeWindow: ProvidableCompositionLocal<IntakeWindowSnapshot> =
    staticCompositionLocalOf { IntakeWindowSnapshot(0f, 0f) }

/**
 * Positional wrapper over intakeWindowAtOrigin taking content bounds in the order left, top,
 * width, height; callers pass dp, having divided pixel origins by density.
 */
fun intakeWindowAtContent(
    window: IntakeWindowSnapshot,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
): IntakeWindowSnapshot = intakeWindowAtOrigin(window, left = left, top = top, width = width, height = height)

/**
 * The first matching rule wins: BookTracks mode, then a wide unseparated foldable, then peer
 * navigation, else no padding. It reads the root window because the padding is applied before the
 * content origin is measured.
 */
private fun intakeFramePadding(window: IntakeWindowSnapshot, step: IntakeStep): PaddingValues {
    val layout = intakeAdaptiveLayout(window = window, step = step)
    if (layout.mode == IntakeLayoutMode.BookTracks) return PaddingValues(horizontal = 24.dp, vertical = 0.dp)
    // The check `!= true` passes both when no hinge is reported and when the hinge does not
    // separate, so either case gets the asymmetric padding.
    if (window.isFoldable && layout.wide && window.hinge?.isSeparating != true) {
        return PaddingValues(start = 30.dp, end = 28.dp)
    }
    if (layout.showPeerNavigation) return PaddingValues(start = 28.dp, end = 12.dp)
    return PaddingValues(0.dp)
}

@Composable
internal fun ReleaseIntakeHost(
    host: IntakeHostComponent,
    platformActions: PlatformActions,
    language: String,
    modifier: Modifier = Modifier,
) {
    // Collecting both flows makes any change to the step or presentation recompose the host.
    val state by host.component.state.collectAsState()
    val presentation by host.presentation.collectAsState()
    val root = LocalIntakeWindow.current
    val density = LocalDensity.current
    // Starts at zero, so the first composition lays out as if content sat at the window origin.
    // The position callback then writes the real origin, and that state write triggers
    // recomposition with the correct snapshot.
    var contentOrigin by remember { mutableStateOf(Offset.Zero) }
    // Only the exact value "my" selects the second text variant; any other value, including an
    // empty one, gets the first.
    val strings = IntakeStrings(language == "my")
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .padding(intakeFramePadding(root, state.step))
            .testTag("release-intake-host")
            .onGloballyPositioned { contentOrigin = it.positionInWindow() },
    ) {
        // Window origin is tracked in pixels; the snapshot works in dp.
        val window = intakeWindowAtContent(
            root,
            left = contentOrigin.x / density.density,
            top = contentOrigin.y / density.density,
            width = maxWidth.value,
            height = maxHeight.value,
        )
        // Unlike the padding above, this layout comes from the content-relative window, so it
        // reflects the space left after padding.
        val layout = intakeAdaptiveLayout(window, state.step)
        // Presentation decides the screen first; the step only matters inside the Form branch.
        when (presentation) {
            IntakePresentation.Start -> IntakeStartScreen(
                state,
                host.component,
                layout,
                onStart = host::start,
                strings = strings,
                onClose = host::close,
            )
            IntakePresentation.Success -> IntakeSuccessScreen(
                state,
                host.component,
                layout,
                platformActions,
                strings = strings,
            )
            // Each form step receives the same state, component, layout and strings, so only the
            // step value chooses the screen.
            IntakePresentation.Form -> when (state.step) {
                IntakeStep.Supplier -> IntakeSupplierStep(state, host.component, layout, strings = strings)
                IntakeStep.Release -> IntakeReleaseStep(state, host.component, layout, strings = strings)
                IntakeStep.Tracks -> IntakeTracksStep(state, host.component, layout, strings = strings)
                IntakeStep.Distribution -> IntakeDistributionStep(state, host.component, layout, strings = strings)
                IntakeStep.Revenue -> IntakeRevenueStep(state, host.component, layout, strings = strings)
                IntakeStep.Agreement -> IntakeAgreementStep(state, host.component, layout, strings = strings)
                IntakeStep.Review -> IntakeReviewStep(state, host.component, layout, strings = strings)
            }
        }
        // Drawn after the chosen screen, so the sheets sit above it in the box. They get the root
        // snapshot rather than the content one, and host::start as their start action.
        IntakeConfirmationSheets(state, host.component, layout, strings, host::start, root)
    }
}

@Composable
internal fun IntakeReceiptHost(
    host: IntakeHostComponent,
    platformActions: PlatformActions,
    language: String,
    onBack: () -> Unit,
) {
    // The receipt state is collected separately from the intake state, so this screen does not
    // depend on the form's progress.
    val state by host.receipt.collectAsState()
    val root = LocalIntakeWindow.current
    val density = LocalDensity.current
    var contentOrigin by remember { mutableStateOf(Offset.Zero) }
    val strings = IntakeStrings(language == "my")
    // The back button stays above every branch below, including loading and failure.
    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        TextButton(onClick = onBack) {
            Text(strings.text("Back", "နောက်သို့"))
        }
        when {
            // Loading is checked first, so it wins even when a receipt is already present.
            state.loading -> MeloSkeletonRegion(id = "intake-receipt") { Text("...") }
            state.receipt != null -> {
                // Padding and layout both use the Review step, so the receipt frames like the last
                // form step.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(intakeFramePadding(root, IntakeStep.Review))
                        .onGloballyPositioned { contentOrigin = it.positionInWindow() },
                ) {
                    // Same conversion as the main host: the pixel origin is divided by density to
                    // reach dp before the snapshot is built.
                    val window = intakeWindowAtContent(
                        root,
                        contentOrigin.x / density.density,
                        contentOrigin.y / density.density,
                        maxWidth.value,
                        maxHeight.value,
                    )
                    // The receipt is shown through the success screen with a state holding only the receipt.
                    IntakeSuccessScreen(
                        state = ReleaseIntakeState(receipt = state.receipt),
                        component = host.component,
                        layout = intakeAdaptiveLayout(window, IntakeStep.Review),
                        platformActions = platformActions,
                        strings = strings,
                        onGoToReleases = { host.openCatalogFromReceipt() },
                    )
                }
            }
            else -> {
                // Reached only when loading is false and the receipt is null.
                GarriMexProblemNotice(
                    strings.text("Submission receipt could not be loaded.", "ပေးပို့မှုမှတ်တမ်း မရရှိပါ။"),
                )
                // Retry only asks the host to refresh the receipt. The branch shown changes only
                // once the receipt flow emits new loading or receipt values.
                GarriMexRetryButton(
                    strings.text("Retry", "ထပ်ကြိုးစားပါ"),
                    host::refreshReceipt,
                )
            }
        }
    }
}
