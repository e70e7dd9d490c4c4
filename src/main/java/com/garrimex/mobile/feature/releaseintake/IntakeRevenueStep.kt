/*
 * Renders the revenue step of a release intake flow: whether one revenue split covers every track
 * or each track gets its own, the split mode and allocation for that split, copying splits between
 * tracks, and payout bank details. `IntakeRevenueStep` reads everything from `ReleaseIntakeState`
 * and sends every change back through `ReleaseIntakeComponent`. The only state kept locally is
 * whether a dropdown is open. `IntakePaymentEditor` runs last inside the step's content and takes
 * its strings from `LocalIntakeStrings` rather than from the `strings` parameter. Every
 * interactive control is disabled while the state is submitting or exiting.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.StudioSecondaryAction
import com.garrimex.mobile.core.ui.StudioSegmentedControl

@Composable
fun IntakeRevenueStep(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
) {
    val draft = state.draft
    // One lock flag is shared by every control in the step, so nothing can be changed while a
    // submission or exit is in progress.
    val locked = state.submitting || state.exiting
    val scope = draft.revenue.scope
    // `editTrackId` stays null in Shared scope, and that null is what `setSplitMode`,
    // `IntakeAllocationEditor` and the copy logic below receive; in PerTrack scope it is the
    // expanded track's `clientId`.
    val selectedTrack = intakeExpandedTrack(draft.tracks, state.expandedTrackId)
    val editTrackId = if (scope == IntakeRevenueScope.PerTrack) selectedTrack?.clientId else null
    // In PerTrack scope `split` is null when no track is expanded or the expanded track has no
    // entry in `trackSplits` yet; a null split hides the split editor further down.
    val split = if (scope == IntakeRevenueScope.PerTrack) {
        draft.revenue.trackSplits[editTrackId]
    } else {
        draft.revenue.sharedSplit
    }
    // Readiness is computed by `intakeRevenueReady` from the whole draft and the options, then
    // handed to the scaffold as `canContinue`.
    val canContinue = intakeRevenueReady(draft, state.options)
    IntakeStepScaffold(
        state = state,
        component = component,
        layout = layout,
        modifier = modifier,
        strings = strings,
        canContinue = canContinue,
    ) {
        // The subtitle uses the release type's enum name and the track count, with the singular
        // wording only when there is exactly one track; for example, 3 tracks gives "… · 3 tracks.
        // One split for all, or one per track."
        IntakeSectionHeading(
            icon = IntakeIcons.dollar,
            title = strings.revenueTitle,
            subtitle = "${draft.releaseType.name} · ${draft.tracks.size} ${
                strings.text(
                    if (draft.tracks.size == 1) "track. Choose who receives the revenue." else "tracks. One split for all, or one per track.",
                    if (draft.tracks.size == 1) "ပုဒ်။ ဝင်ငွေလက်ခံသူ ရွေးပါ။" else "ပုဒ်။ Release တစ်ခုလုံးအတွက် တစ်မျိုး သို့မဟုတ် သီချင်းတစ်ပုဒ်စီ ခွဲနိုင်သည်။",
                )
            }",
        )

        // Single releases never show the scope control, so they keep whatever scope the draft
        // already has.
        if (draft.releaseType != IntakeReleaseType.Single) {
            val choices = listOf(strings.sameTracks, strings.eachTrack)
            StudioSegmentedControl(
                options = choices,
                selectedIndex = if (scope == IntakeRevenueScope.PerTrack) 1 else 0,
                onOptionSelected = remember(component) {
                    {
                        // Index 0 maps to Shared and any other index to PerTrack, mirroring how
                        // `selectedIndex` is derived just above.
                        component.chooseRevenueScope(
                            if (it == 0) IntakeRevenueScope.Shared else IntakeRevenueScope.PerTrack,
                        )
                    }
                },
                // On narrow layouts the cap is large enough to never constrain the control.
                modifier = Modifier.widthIn(max = if (layout.wide) 370.dp else 10000.dp),
                enabled = !locked,
            )
        }

        if (scope == IntakeRevenueScope.PerTrack) {
            // Each tile is built as a composable lambda at the same index as its track in
            // `draft.tracks`, so both the grid and the lazy row can pick tiles by position.
            val tabTiles = draft.tracks.mapIndexed { index, track ->
                @Composable {
                    val selected = track.clientId == selectedTrack?.clientId
                    Column(
                        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp).background(if (selected) DarkStudioPalette.primaryAction.copy(alpha = 0.1f) else DarkStudioPalette.quietSurface, RoundedCornerShape(16.dp)).border(1.dp, if (selected) DarkStudioPalette.primaryAction else DarkStudioPalette.glassBorder, RoundedCornerShape(16.dp)).clickable(enabled = !locked, onClick = remember(component, track) { { component.expandTrack(track.clientId) } }).padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("${index + 1} · ${track.title}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        // A tile's second line shows the mode of that track's own split, or "Not
                        // set yet" when the track has no split entry.
                        IntakeHelp(
                            draft.revenue.trackSplits[track.clientId]?.let { strings.splitMode(it.mode) }
                                ?: strings.text("Not set yet", "မသတ်မှတ်ရသေးပါ"),
                        )
                    }
                }
            }
            // Wide layouts show every track as tiles in a 3-column grid; narrow layouts use a
            // horizontally scrolling row keyed by `clientId`.
            if (layout.wide) {
                IntakeFieldGrid(columns = 3, content = tabTiles)
            } else {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // `tabTiles[index]` is safe only because `tabTiles` was mapped from the same
                    // `draft.tracks` list in this composition, so sizes and order match.
                    itemsIndexed(draft.tracks, key = { _, track -> track.clientId }) { index, _ -> tabTiles[index]() }
                }
            }
            // With no expanded track, `orEmpty` leaves the label as just the prefix with no title.
            Text("${strings.text("Split for ", "ခွဲဝေရန် ")}${selectedTrack?.title.orEmpty()}", color = DarkStudioPalette.secondaryText, fontSize = 14.sp)
        }

        if (split != null) {
            // One option is built per `IntakeSplitMode` entry, in enum order, and only
            // `DefaultFive` carries the "Recommended" badge.
            val splitRows = IntakeSplitMode.entries.map { mode ->
                @Composable {
                    // The click handler is remembered with `editTrackId` as a key, so after
                    // switching tracks it targets the newly expanded track instead of the previous
                    // one.
                    IntakeReachOption(
                        title = strings.splitMode(mode),
                        detail = strings.splitDetail(mode),
                        selected = split.mode == mode,
                        enabled = !locked,
                        badge = if (mode == IntakeSplitMode.DefaultFive) {
                            strings.text("Recommended", "အကြံပြုထားသည်")
                        } else {
                            null
                        },
                        onClick = remember(component, mode, editTrackId) {
                            { component.setSplitMode(mode, editTrackId) }
                        },
                    )
                }
            }
            IntakeFieldGrid(columns = if (layout.wide) 3 else 1, content = splitRows)
            // The allocation editor gets the same `editTrackId`, keeping mode and allocation edits
            // pointed at the same split.
            IntakeAllocationEditor(state, component, editTrackId, layout.wide)
        }
        if (scope == IntakeRevenueScope.PerTrack) {
            val targetId = editTrackId
            if (targetId != null) {
                // This collects other tracks whose split exists and passes `validateIntakeSplit`
                // with no errors; they are offered as sources to copy into `targetId`. With tracks
                // A (valid split), B (expanded) and C (no split), only A is listed.
                val copyTargets = draft.tracks.filter { track ->
                    track.clientId != targetId &&
                        draft.revenue.trackSplits[track.clientId]?.let {
                            validateIntakeSplit(it).isEmpty()
                        } == true
                }
                // This open flag is local UI state; it is cleared by dismissing the menu or
                // picking an item.
                var expanded by remember { mutableStateOf(false) }
                Box {
                    // The button stays disabled when no other track has a valid split to copy
                    // from.
                    StudioSecondaryAction(
                        label = strings.copyFromTrack,
                        onClick = { expanded = true },
                        enabled = !locked && copyTargets.isNotEmpty(),
                    )
                    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        copyTargets.forEach { track ->
                            DropdownMenuItem(
                                text = { Text(track.title) },
                                onClick = remember(component, track, targetId) {
                                    {
                                        // The chosen track is passed first and the expanded track
                                        // second, then the menu closes.
                                        component.copySplit(track.clientId, targetId)
                                        expanded = false
                                    }
                                },
                            )
                        }
                    }
                }
                // Copy-all is enabled only when the expanded track's own split exists and
                // validates cleanly, so an incomplete split cannot be spread to every track.
                StudioSecondaryAction(
                    label = strings.copyAll,
                    modifier = Modifier.testTag("intake-copy-all"),
                    onClick = remember(component, targetId) { { component.copySplitToAllTracks(targetId) } },
                    enabled = !locked && split != null && validateIntakeSplit(split).isEmpty(),
                )
            }
        }

        // Payment details are shown for every scope and release type, after all revenue controls.
        IntakePaymentEditor(state, component, layout.wide)
    }
}

@Composable
private fun IntakePaymentEditor(state: ReleaseIntakeState, component: ReleaseIntakeComponent, wide: Boolean) {
    val strings = LocalIntakeStrings.current
    val payment = state.draft.payment
    val account = state.options?.defaultBank
    val locked = state.submitting || state.exiting
    Text(strings.paymentInformation, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    // The selected index comes from `payment.mode.ordinal`, so the order of `IntakePaymentMode`
    // entries must match the label order (provided account first, new bank second). The whole
    // control is disabled when there is no default bank.
    StudioSegmentedControl(
        listOf(strings.alreadyProvided, strings.newBank),
        payment.mode.ordinal,
        remember(component, account) {
            { index ->
                component.edit {
                    // Choosing index 0 stores the default bank's `publicId`; any other choice
                    // clears `bankPublicId`, so a New-mode draft never points at the default
                    // account.
                    it.copy(
                        payment = it.payment.copy(
                            mode = IntakePaymentMode.entries[index],
                            bankPublicId = if (index == 0) account?.publicId else null,
                        ),
                    )
                }
            }
        },
        Modifier.widthIn(max = 440.dp),
        enabled = !locked && account != null,
    )
    if (account == null) IntakeHelp(strings.noBank)
    if (payment.mode == IntakePaymentMode.Existing) {
        IntakeCard(wide = wide) {
            // The account is shown only when the draft's `bankPublicId` equals the current
            // default's `publicId`. If there is no default bank or the id differs, a warning
            // appears with an action to switch to a new account.
            if (account != null && payment.bankPublicId == account.publicId) {
                Text("${account.bankName} · ${account.maskedAccount}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                IntakeHelp(strings.defaultAccount)
            } else {
                IntakeNotice(strings.noBank, warning = true)
                // Switching to New also clears `bankPublicId`, matching what the segmented control
                // does.
                StudioSecondaryAction(label = strings.newBank, onClick = remember(component) { { component.edit { draft -> draft.copy(payment = draft.payment.copy(mode = IntakePaymentMode.New, bankPublicId = null)) } } }, enabled = !locked)
            }
        }
    } else {
        IntakeCard(wide = wide) {
            val paymentDraft = payment.newAccount
            val providers = state.options?.providers.orEmpty()
            // The provider is matched by exact name against the draft's `bankName`; no match
            // leaves it null, which hides the NRC field.
            val selectedProvider = providers.firstOrNull { it.name == paymentDraft.bankName }
            var providerMenuOpen by remember { mutableStateOf(false) }
            // The error anchor key is the same string as the row's test tag.
            IntakeErrorAnchor("payment.new_account.bank_name") {
                Column(verticalArrangement = Arrangement.spacedBy(if (wide) 5.dp else 7.dp)) {
                    IntakeFieldLabel(strings.bank, wide = wide)
                    Box {
                        // The row opens the provider menu only when providers exist and the step
                        // is not locked.
                        Row(
                            modifier = Modifier.fillMaxWidth().intakeFieldGeometry(wide).meloGlass(RoundedCornerShape(if (wide) 14.dp else 16.dp), MeloGlassKind.Input).border(1.dp, DarkStudioPalette.glassBorder, RoundedCornerShape(if (wide) 14.dp else 16.dp)).clickable(enabled = !locked && providers.isNotEmpty(), role = Role.Button, onClick = { providerMenuOpen = true }).testTag("payment.new_account.bank_name").padding(horizontal = 16.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(paymentDraft.bankName, fontSize = 16.sp)
                            Icon(IntakeIcons.chevronDown, null, Modifier.size(20.dp), tint = DarkStudioPalette.secondaryText)
                        }
                        DropdownMenu(
                            expanded = providerMenuOpen,
                            onDismissRequest = { providerMenuOpen = false },
                        ) {
                            providers.forEach { provider ->
                                DropdownMenuItem(
                                    text = { Text(provider.name) },
                                    onClick = remember(component, provider) {
                                        {
                                            // Picking a provider replaces only `bankName`; the
                                            // holder, NRC and number already typed stay in the
                                            // draft.
                                            component.edit {
                                                it.copy(
                                                    payment = it.payment.copy(
                                                        newAccount = it.payment.newAccount.copy(bankName = provider.name),
                                                    ),
                                                )
                                            }
                                            providerMenuOpen = false
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
            // The fields are built as a list so the NRC field can be left out and the rest still
            // flow into 2 columns on wide layouts or 1 on narrow ones.
            IntakeFieldGrid(
                columns = if (wide) 2 else 1,
                content = buildList<@Composable () -> Unit> {
                    add {
                        IntakeField(paymentDraft.accountHolderName, { value -> component.edit { it.copy(payment = it.payment.copy(newAccount = it.payment.newAccount.copy(accountHolderName = value))) } }, strings.holder, "payment.new_account.account_holder_name", wide)
                    }
                    // Hiding this field does not clear `accountNric`, because choosing a provider
                    // that does not require it only changes `bankName`.
                    if (selectedProvider?.requiresNric == true) {
                        add {
                            IntakeField(paymentDraft.accountNric, { value -> component.edit { it.copy(payment = it.payment.copy(newAccount = it.payment.newAccount.copy(accountNric = value))) } }, "NRC / NRIC", "payment.new_account.account_nric", wide)
                        }
                    }
                    // The label switches to the phone-number string only when `bankName` is
                    // exactly "KBZ Pay"; the value is still stored in `accountNumber`.
                    add {
                        IntakeField(
                            paymentDraft.accountNumber,
                            { value ->
                                component
                                    .edit {
                                        it.copy(
                                            payment =
                                            it.payment.copy(
                                                newAccount = it.payment.newAccount.copy(accountNumber = value),
                                            ),
                                        )
                                    }
                            },
                            if (paymentDraft.bankName == "KBZ Pay") strings.phoneNumber else strings.accountNumber,
                            "payment.new_account.account_number",
                            wide,
                        )
                    }
                },
            )
            // The payment help note appears only in the new-account card, after all of its fields.
            IntakeInlineNote(strings.paymentHelp)
        }
    }
}
