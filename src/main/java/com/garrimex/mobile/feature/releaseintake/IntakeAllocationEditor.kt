package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette

/**
 * The sum of the split's shares as a percentage ("100", "87.5"), or null while any share is empty
 * or not a valid share.
 */
fun intakeAllocationTotal(split: IntakeSplit): String? {
    val units = split.recipients.map { intakeShareUnits(it.share) ?: return null }.sum()
    val whole = units / 10000
    val fraction = (units % 10000).toString().padStart(4, '0').trimEnd('0')
    return if (fraction.isEmpty()) "$whole" else "$whole.$fraction"
}

/** True when nothing the revenue step owns (revenue and payment fields) fails validation. */
fun intakeRevenueReady(draft: ReleaseIntakeDraft, options: IntakeOptions?): Boolean =
    validateReleaseIntake(draft, options).keys.none { it.startsWith("revenue") || it.startsWith("payment") }

// Applies transform to the shared split (trackId null) or to the split of that track.
private fun ReleaseIntakeDraft.withSplit(trackId: String?, transform: (IntakeSplit) -> IntakeSplit): ReleaseIntakeDraft =
    if (trackId == null) {
        copy(revenue = revenue.copy(sharedSplit = transform(revenue.sharedSplit)))
    } else {
        revenue.trackSplits[trackId]?.let { split ->
            copy(revenue = revenue.copy(trackSplits = revenue.trackSplits + (trackId to transform(split))))
        } ?: this
    }

/**
 * Edits the recipients of the shared split (trackId null) or of one track's split: name, role and
 * share per recipient. Fixed modes keep their shares; Custom adds and removes recipients (2 to 50).
 */
@Composable
fun IntakeAllocationEditor(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    trackId: String?,
    wide: Boolean,
) {
    val strings = LocalIntakeStrings.current
    val draft = state.draft
    val split = if (trackId == null) draft.revenue.sharedSplit else draft.revenue.trackSplits[trackId] ?: return
    val prefix = if (trackId == null) {
        "revenue.shared_split"
    } else {
        "revenue.track_splits[${draft.tracks.indexOfFirst { it.clientId == trackId }}].split"
    }
    val locked = state.submitting || state.exiting
    val custom = split.mode == IntakeSplitMode.Custom
    fun update(index: Int, transform: (IntakeRecipient) -> IntakeRecipient) = component.edit { value ->
        value.withSplit(trackId) { current ->
            current.copy(recipients = current.recipients.mapIndexed { i, recipient -> if (i == index) transform(recipient) else recipient })
        }
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        IntakeErrorAnchor("$prefix.recipients") {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                split.recipients.forEachIndexed { index, recipient ->
                    IntakeCard(wide = wide) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(strings.recipientNumber(index + 1), fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            if (custom && split.recipients.size > 2) {
                                IntakeIconAction(IntakeIcons.Trash, strings.removeRecipient(index + 1), {
                                    component.edit { value ->
                                        value.withSplit(trackId) { current ->
                                            current.copy(recipients = current.recipients.filterIndexed { i, _ -> i != index })
                                        }
                                    }
                                }, !locked)
                            }
                        }
                        IntakeFieldGrid(
                            columns = if (wide) 3 else 1,
                            content = listOf<@Composable () -> Unit>(
                                {
                                    IntakeField(recipient.name, { value -> update(index) { it.copy(name = value) } }, strings.recipientName, "$prefix.recipients[$index].name", wide)
                                },
                                {
                                    IntakeField(recipient.role, { value -> update(index) { it.copy(role = value) } }, strings.role, "$prefix.recipients[$index].role", wide)
                                },
                                {
                                    IntakeField(
                                        recipient.share,
                                        { value -> if (custom) update(index) { it.copy(share = value) } },
                                        "${strings.share} (%)",
                                        "$prefix.recipients[$index].share",
                                        wide,
                                        topAction = if (custom) null else {
                                            { Icon(IntakeIcons.Lock, null, Modifier.size(16.dp), tint = DarkStudioPalette.secondaryText) }
                                        },
                                    )
                                },
                            ),
                        )
                    }
                }
            }
        }
        if (custom && split.recipients.size < 50) {
            TextButton(
                onClick = {
                    component.edit { value ->
                        value.withSplit(trackId) { current ->
                            current.copy(recipients = current.recipients + IntakeRecipient(clientId = newIntakeId()))
                        }
                    }
                },
                enabled = !locked,
            ) {
                Icon(IntakeIcons.plus, null, Modifier.size(18.dp))
                Text(strings.addRecipient)
            }
        }
        val total = intakeAllocationTotal(split)
        IntakeErrorAnchor("$prefix.total") {
            Text(
                when {
                    split.mode == IntakeSplitMode.Single -> strings.singleShareHelp
                    total == "100" -> strings.allocated
                    else -> strings.allocationIncomplete(total)
                },
                color = if (total == "100") DarkStudioPalette.success else DarkStudioPalette.secondaryText,
                fontSize = 14.sp,
            )
        }
    }
}
