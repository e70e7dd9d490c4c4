/*
 * Renders the final review step of the release intake flow: cards that summarise each earlier step
 * of the draft, each with an edit button that sends the user back to that step, inside the shared
 * step scaffold whose primary action submits or retries. IntakeReviewStep reads the draft and
 * options from ReleaseIntakeState, measures the available width, and builds one card lambda per
 * step that it places in either two columns or one. IntakeReviewCard and IntakeReviewValue draw
 * the card frame and the label/value rows, and both read their text from LocalIntakeStrings rather
 * than from a parameter. intakeMaskedPayment builds the payment line and shows no more than the
 * last four characters of a new account number.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.StudioCard

/**
 * Returns null when nothing can be shown, and the caller then shows a fallback text. In Existing
 * mode, a null options, a missing default bank or a default bank whose publicId differs from the
 * payment's bankPublicId all give null.
 */
fun intakeMaskedPayment(payment: IntakePayment, options: IntakeOptions?): String? {
    if (payment.mode == IntakePaymentMode.Existing) {
        return options?.defaultBank
            ?.takeIf { it.publicId == payment.bankPublicId }
            ?.let { "${it.bankName} · ${it.maskedAccount}" }
    }
    val newAccount = payment.newAccount
    // Only "KBZ Pay" numbers go through normalizeIntakeKpay. The blank check runs on the result of
    // the whole if-expression, so a normalized number that comes out blank also gives null.
    val account = if (newAccount.bankName == "KBZ Pay") {
        normalizeIntakeKpay(newAccount.accountNumber)
    } else {
        newAccount.accountNumber
    }
        .takeIf(String::isNotBlank)
    // takeLast(4) shows at most four characters, so "1234567890" becomes "•••• 7890", and a
    // shorter value such as "12" is shown whole as "•••• 12".
    return account?.let { "${newAccount.bankName} · •••• ${it.takeLast(4)}" }
}

@Composable
fun IntakeReviewStep(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
) {
    val draft = state.draft
    // When false, this disables every card's edit button, so the user cannot leave the review
    // while a submit or exit is in progress.
    val actionEnabled = !state.submitting && !state.exiting
    // Submitting is checked before the error, so a retry that is running shows the submitting
    // label, not the retry label.
    val submitLabel = when {
        state.submitting -> strings.submitting
        state.submitError != null -> strings.retry
        else -> strings.submit
    }
    // The primary action becomes retrySubmit once a submit error is recorded, matching the retry
    // label chosen above.
    IntakeStepScaffold(
        state = state,
        component = component,
        layout = layout,
        modifier = modifier,
        strings = strings,
        primaryLabel = submitLabel,
        primaryAction = if (state.submitError != null) component::retrySubmit else component::submit,
    ) {
        // The error notice and the progress row are checked separately, so both can show while a
        // retry is running.
        if (state.submitError != null) {
            IntakeNotice(
                title = strings.submitFailed,
                message = strings.submitFailedHelp,
                error = true,
            )
        }
        if (state.submitting) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                Text(strings.submitting)
            }
        }
        IntakeSectionHeading(IntakeIcons.CheckCircle, strings.reviewTitle, strings.reviewHelp)
        // As an example of the threshold below, a font scale of 1.3 raises the width needed from
        // 640dp to 832dp, so large text falls back to one column even on a wide layout.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Two columns only when the wide layout still has room for them at the current font scale.
            val twoColumns = layout.wide && maxWidth >= (640 * LocalDensity.current.fontScale).dp

            // Each step's card is held as a lambda so that the same card can be placed in either
            // the two-column or the single-column arrangement below. This supplier card is only
            // placed in the two-column branch.
            val supplierStep: @Composable () -> Unit = {
                IntakeReviewCard(
                    title = strings.step(IntakeStep.Supplier),
                    step = IntakeStep.Supplier,
                    enabled = actionEnabled,
                    component = component,
                    wide = layout.wide,
                ) {
                    IntakeReviewValue(strings.text("Content supplier", "ပေးသွင်းသူ"), draft.supplierName)
                }
            }

            val releaseStep: @Composable () -> Unit = {
                IntakeReviewCard(
                    title = strings.step(IntakeStep.Release),
                    step = IntakeStep.Release,
                    enabled = actionEnabled,
                    component = component,
                    wide = layout.wide,
                ) {
                    IntakeReviewValue(strings.text("Album title", "Album အမည်"), draft.releaseTitle)
                    IntakeReviewValue(
                        strings.text("Artist", "အနုပညာရှင်"),
                        draft.primaryArtists.joinToString(" · ") { if (strings.myanmar) it.nameMm else it.nameEn },
                    )
                    // Shows the enum name, then the track count. In English, 1 gives "1 track" and
                    // 3 gives "3 tracks". The Myanmar word does not change with the count.
                    IntakeReviewValue(
                        strings.text("Type", "အမျိုးအစား"),
                        "${draft.releaseType.name} · ${draft.tracks.size} " +
                            strings.text(if (draft.tracks.size == 1) "track" else "tracks", "ပုဒ်"),
                    )
                    // A MeloStrings is created on each composition, with a locale code chosen by
                    // the same language flag, only to format the preferred date.
                    IntakeReviewValue(
                        strings.text("Release date", "ဖြန့်ချိရက်"),
                        MeloStrings(if (strings.myanmar) "my" else "en").date(draft.preferredReleaseDate),
                    )
                    // In a single column the separate supplier card is not shown.
                    if (!twoColumns) {
                        IntakeReviewValue(strings.step(IntakeStep.Supplier), draft.supplierName)
                    }
                }
            }

            val tracksStep: @Composable () -> Unit = {
                IntakeReviewCard(
                    title = strings.step(IntakeStep.Tracks),
                    step = IntakeStep.Tracks,
                    enabled = actionEnabled,
                    component = component,
                    wide = layout.wide,
                ) {
                    // Rows are numbered from 1 in draft order. The artist is appended only in two
                    // columns, so 2 columns show e.g. "Title · Artist" and 1 column shows just
                    // "Title".
                    draft.tracks.forEachIndexed { index, track ->
                        IntakeReviewValue(
                            "${index + 1}",
                            track.title + if (twoColumns) " · ${track.artist}" else "",
                        )
                    }
                }
            }

            val distributionStep: @Composable () -> Unit = {
                IntakeReviewCard(
                    title = strings.step(IntakeStep.Distribution),
                    step = IntakeStep.Distribution,
                    enabled = actionEnabled,
                    component = component,
                    wide = layout.wide,
                ) {
                    // Any reach other than All is shown as "Local & Ringtune". The two platform
                    // rows below only appear for All.
                    IntakeReviewValue(strings.text("Reach", "ဖြန့်ချိမှု"), if (draft.distribution.reach == IntakeReach.All) "All Platforms" else "Local & Ringtune")
                    if (draft.distribution.reach == IntakeReach.All) {
                        IntakeReviewValue("YouTube whitelist", strings.included(draft.distribution.youtubeWhitelist))
                        IntakeReviewValue("TikTok copyright", strings.included(draft.distribution.tiktokCopyrightManagement))
                    }
                }
            }

            val revenueStep: @Composable () -> Unit = {
                IntakeReviewCard(
                    title = strings.step(IntakeStep.Revenue),
                    step = IntakeStep.Revenue,
                    enabled = actionEnabled,
                    component = component,
                    wide = layout.wide,
                ) {
                    IntakeReviewValue(strings.text("Split", "ခွဲဝေမှု"), if (draft.revenue.scope == IntakeRevenueScope.Shared) strings.sameTracks else strings.eachTrack)
                    if (draft.revenue.scope == IntakeRevenueScope.Shared) {
                        IntakeReviewSplit(draft.revenue.sharedSplit, strings)
                    } else {
                        // This loops over draft.tracks rather than trackSplits, so rows follow
                        // track order and a track with no split entry gets no row. A null total
                        // shows "—", and a total of 100 shows "100%".
                        draft.tracks.forEach { track ->
                            draft.revenue.trackSplits[track.clientId]?.let { split ->
                                IntakeReviewValue(track.title, "${strings.splitMode(split.mode)} · ${intakeAllocationTotal(split)?.let { "$it%" } ?: "—"}")
                            }
                        }
                    }
                    // When intakeMaskedPayment returns null, for example because the existing bank
                    // no longer matches the options, the row shows the unavailable text instead.
                    IntakeReviewValue(
                        strings.text("Payment", "ငွေပေးချေမှု"),
                        intakeMaskedPayment(draft.payment, state.options) ?: strings.text(
                            "Payment information unavailable",
                            "ငွေပေးချေမှုအချက်အလက် မရရှိသေးပါ",
                        ),
                    )
                }
            }

            val agreementStep: @Composable () -> Unit = {
                IntakeReviewCard(
                    title = strings.step(IntakeStep.Agreement),
                    step = IntakeStep.Agreement,
                    enabled = actionEnabled,
                    component = component,
                    wide = layout.wide,
                ) {
                    // Signed is derived by running the full validation again and checking that no
                    // returned key starts with "agreement". This runs on each recomposition of
                    // this card.
                    val signed = validateReleaseIntake(draft, state.options).keys.none { code ->
                        code.startsWith("agreement")
                    }
                    // The singular English wording is used only when exactly one term id is
                    // present. Any other count gets the general wording.
                    IntakeReviewValue(
                        strings.text("Terms", "စည်းကမ်းချက်များ"),
                        if (signed) strings.text(
                            if (draft.agreement.termIds.size == 1) "1 term accepted and signed" else "Accepted and signed",
                            "သဘောတူပြီး လက်မှတ်ထိုးပြီး",
                        ) else strings.text("Acceptance and signature required", "သဘောတူညီမှုနှင့် လက်မှတ် လိုအပ်သည်"),
                    )
                }
            }

            // Both columns take weight 1f, so they split the row equally: supplier, release and
            // tracks on the left, and distribution, revenue and agreement on the right. The single
            // column leaves out supplierStep, because the release card then shows the supplier row
            // itself.
            if (twoColumns) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        supplierStep()
                        releaseStep()
                        tracksStep()
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        distributionStep()
                        revenueStep()
                        agreementStep()
                    }
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    releaseStep()
                    tracksStep()
                    distributionStep()
                    revenueStep()
                    agreementStep()
                }
            }
        }
    }
}

/**
 * Maps a flag to localized "Included" or "Not required" text. It is used for the YouTube and
 * TikTok rows.
 */
private fun IntakeStrings.included(on: Boolean): String = if (on) {
    text("Included", "ပါဝင်သည်")
} else {
    text("Not required", "မလိုအပ်ပါ")
}

/**
 * Shows the split mode and its allocation total, using "—" when intakeAllocationTotal returns
 * null. In Single mode it also names the first recipient, and shows nothing more when the
 * recipient list is empty.
 */
@Composable
private fun IntakeReviewSplit(split: IntakeSplit, strings: IntakeStrings) {
    IntakeReviewValue(
        strings.text("Allocation", "ဝင်ငွေခွဲဝေမှု"),
        "${strings.splitMode(split.mode)} · ${intakeAllocationTotal(split)?.let { "$it%" } ?: "—"}",
    )
    if (split.mode == IntakeSplitMode.Single) {
        split.recipients.firstOrNull()?.let {
            IntakeReviewValue(strings.text("Recipient", "လက်ခံသူ"), it.name)
        }
    }
}

/**
 * Draws a card with a header row (title on the left, edit button on the right) above the given
 * content. The edit button calls editFromReview with this card's step. The wide flag tightens the
 * vertical padding from 12dp to 10dp and adds 2dp between rows.
 */
@Composable
private fun IntakeReviewCard(
    title: String,
    step: IntakeStep,
    enabled: Boolean,
    component: ReleaseIntakeComponent,
    wide: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    val strings = LocalIntakeStrings.current
    StudioCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = if (wide) 10.dp else 12.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(if (wide) 2.dp else 0.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                TextButton(
                    onClick = { component.editFromReview(step) },
                    enabled = enabled,
                    modifier = Modifier.semantics { contentDescription = "${strings.editLabel} $title" },
                ) {
                    Icon(IntakeIcons.edit, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(strings.editLabel)
                }
            }
            content()
        }
    }
}

/**
 * Draws one label/value row. The weights 1 and 1.6 give the label about 38% and the value about
 * 62% of the width left after the 12dp gap. Myanmar text gets taller line heights on both sides.
 */
@Composable
private fun IntakeReviewValue(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        val strings = LocalIntakeStrings.current
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = DarkStudioPalette.secondaryText,
            fontSize = 13.sp,
            lineHeight = if (strings.myanmar) 24.sp else 20.sp,
        )
        Text(
            text = value,
            modifier = Modifier.weight(1.6f),
            color = DarkStudioPalette.documentText,
            fontSize = 14.sp,
            lineHeight = if (strings.myanmar) 25.sp else 20.sp,
        )
    }
}
