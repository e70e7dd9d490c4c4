/*
 * Renders the distribution step of the release intake flow, where the user picks how widely a
 * release is distributed and, for full reach, which rights services apply. The step reads the
 * current draft from ReleaseIntakeState and sends every change back through
 * ReleaseIntakeComponent, either via chooseReach or via edit with a copied draft, so this code
 * keeps no state of its own. The reach choice decides what is shown below it: All adds a card of
 * two service toggles, and any other reach shows only a note. IntakeReachOption and IntakeToggle
 * are the row widgets, and each takes its labels, current value, enabled flag and callback from
 * the caller.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette

/**
 * Wraps the step's content in IntakeStepScaffold and passes state, component, layout, modifier and
 * strings straight through. The strings parameter picks the text for both language variants in
 * this function, while the two row widgets below read LocalIntakeStrings instead.
 */
@Composable
fun IntakeDistributionStep(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
) {
        // Read once per composition, so all checks below compare against the same snapshot of the
        // draft's distribution settings.
        val distribution = state.draft.distribution
        IntakeStepScaffold(
                state = state,
                component = component,
                layout = layout,
                modifier = modifier,
                strings = strings,
        ) {
                IntakeCard(wide = layout.wide) {
                        IntakeSectionHeading(
                                icon = IntakeIcons.globe,
                                title = strings.text("Distribution & rights", "ဖြန့်ချိမှုနှင့် မူပိုင်ခွင့်"),
                                subtitle = strings.text(
                                        "Choose the reach that fits your release.",
                                        "သင့် Release အတွက် သင့်လျော်သော ဖြန့်ချိမှုကို ရွေးပါ။",
                                ),
                        )
                        // With a wide layout the two reach options sit side by side in two
                        // columns, and otherwise they stack in one column. Each entry is a
                        // composable lambda, so the grid decides where each option is placed.
                        IntakeFieldGrid(
                                columns = if (layout.wide) 2 else 1,
                                listOf<@Composable () -> Unit>(
                                        {
                                                // Only one option can appear selected, because
                                                // selected is an equality test against a single
                                                // reach value. The remembered lambda is keyed on
                                                // component, so it is rebuilt only when the
                                                // component instance changes and not on every
                                                // recomposition.
                                                IntakeReachOption(
                                                        title = strings.text("All Platforms", "ပလက်ဖောင်းအားလုံး"),
                                                        detail = strings.text(
                                                                "Worldwide streaming, Melo, local and ringtone platforms. Includes copyright management.",
                                                                "ကမ္ဘာတစ်ဝှမ်း Streaming၊ Melo၊ ပြည်တွင်းနှင့် Ringtone ပလက်ဖောင်းများ။ မူပိုင်ခွင့်စီမံမှု ပါဝင်သည်။",
                                                        ),
                                                        selected = distribution.reach == IntakeReach.All,
                                                        onClick = remember(component) { { component.chooseReach(IntakeReach.All) } },
                                                        enabled = !state.submitting && !state.exiting,
                                                )
                                        },
                                        {
                                                // Same pattern as the option above, with Local
                                                // compared and sent instead of All. Both options
                                                // share the rule that input is blocked while the
                                                // draft is submitting or the step is exiting.
                                                IntakeReachOption(
                                                        title = strings.text("Local & Ringtune", "ပြည်တွင်းနှင့် Ringtune"),
                                                        detail = strings.text(
                                                                "Melo and supported local ringtone services only. No international streaming.",
                                                                "Melo နှင့် ပံ့ပိုးထားသော ပြည်တွင်း Ringtone ဝန်ဆောင်မှုများသာ။ နိုင်ငံတကာ Streaming မပါဝင်ပါ။",
                                                        ),
                                                        selected = distribution.reach == IntakeReach.Local,
                                                        onClick = remember(component) { { component.chooseReach(IntakeReach.Local) } },
                                                        enabled = !state.submitting && !state.exiting,
                                                )
                                        },
                                ),
                        )
                }

                // Anything other than All, which here means Local, takes the else branch. So a
                // reach value added later would show the note and not the toggles.
                if (distribution.reach == IntakeReach.All) {
                        IntakeCard(wide = layout.wide) {
                                Text(
                                        strings.text("Service options", "ဝန်ဆောင်မှု ရွေးချယ်စရာများ"),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.SemiBold,
                                )
                                // The switch value comes straight from the draft, and onChange
                                // writes a copy of the whole value with only youtubeWhitelist
                                // replaced, leaving reach and the TikTok flag as they were. The
                                // lambda is remembered per component, like the reach callbacks.
                                IntakeToggle(
                                        title = strings.text(
                                                "Whitelist my official YouTube channel",
                                                "ကျွန်ုပ်၏ တရားဝင် YouTube ချန်နယ်ကို Whitelist ထည့်မည်",
                                        ),
                                        detail = strings.text(
                                                "Turn on only when your channel needs to be excluded from claims.",
                                                "သင့်ချန်နယ်ကို မူပိုင်ခွင့်တောင်းဆိုမှုမှ ကင်းလွတ်စေရန် လိုအပ်မှသာ ဖွင့်ပါ။",
                                        ),
                                        checked = distribution.youtubeWhitelist,
                                        enabled = !state.submitting && !state.exiting,
                                        onChange = remember(component) {
                                                { checked: Boolean ->
                                                        component.edit { it.copy(
                                                                distribution = it.distribution.copy(youtubeWhitelist = checked),
                                                        ) }
                                                }
                                        },
                                )
                                // Separates the two toggles inside the card, using the same border
                                // colour as unselected reach options.
                                HorizontalDivider(color = DarkStudioPalette.glassBorder)
                                // Works like the YouTube toggle but writes
                                // tiktokCopyrightManagement. This step never changes either flag
                                // when reach changes, and it only hides them.
                                IntakeToggle(
                                        title = strings.text(
                                                "TikTok Copyright Management",
                                                "TikTok မူပိုင်ခွင့်စီမံမှု",
                                        ),
                                        detail = strings.text(
                                                "Turn off only when TikTok copyright management is not needed.",
                                                "TikTok မူပိုင်ခွင့်စီမံမှု မလိုအပ်မှသာ ပိတ်ပါ။",
                                        ),
                                        checked = distribution.tiktokCopyrightManagement,
                                        enabled = !state.submitting && !state.exiting,
                                        onChange = remember(component) {
                                                { checked: Boolean ->
                                                        component.edit { it.copy(
                                                                distribution = it.distribution.copy(tiktokCopyrightManagement = checked),
                                                        ) }
                                                }
                                        },
                                )
                        }
                } else {
                        // Shown in place of the service card, so the user is told the options are
                        // absent and not just missing. It sets no values.
                        IntakeInlineNote(strings.text(
                                "YouTube whitelist and TikTok copyright management are not part of Local & Ringtune, so there is nothing else to set.",
                                "ပြည်တွင်းနှင့် Ringtune ဖြန့်ချိမှုတွင် YouTube Whitelist နှင့် TikTok မူပိုင်ခွင့်စီမံမှု မပါဝင်သဖြင့် ထပ်သတ်မှတ်ရန် မလိုပါ။",
                        ))
                }
        }
}

/**
 * A full-width radio-style row. The caller owns the selection state and passes only whether this
 * row is selected. The badge is drawn only when it is non-null.
 */
@Composable
fun IntakeReachOption(
        title: String,
        detail: String,
        selected: Boolean,
        onClick: () -> Unit,
        enabled: Boolean = true,
        badge: String? = null,
) {
        // The order of the modifiers matters. Background and border come before padding, so they
        // cover the whole row, including the 14 by 12 dp inset. Selectable also comes before
        // padding, so a tap anywhere in the padded area counts. The 48 dp minimum height keeps a
        // usable touch target even when the text is short.
        Row(
                modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .background(
                                color = if (selected) DarkStudioPalette.primaryAction.copy(alpha = .08f) else DarkStudioPalette.quietSurface,
                                shape = RoundedCornerShape(18.dp),
                        )
                        .border(
                                width = 1.dp,
                                color = if (selected) DarkStudioPalette.primaryAction else DarkStudioPalette.glassBorder,
                                shape = RoundedCornerShape(18.dp),
                        )
                        .selectable(
                                selected = selected,
                                enabled = enabled,
                                role = Role.RadioButton,
                                onClick = onClick,
                        )
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
        ) {
                // onClick is null, so the radio button is only visual, and taps and accessibility
                // are handled once by the row's selectable with Role.RadioButton. Giving it its
                // own handler would create a second focusable element with a second click path.
                RadioButton(
                        selected = selected,
                        onClick = null,
                        modifier = Modifier.size(24.dp),
                        enabled = enabled,
                )
                // Weight 1f lets the text column take all the width left after the 24 dp radio and
                // the 12 dp gap.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                                // Weight 1f on the title pushes the badge to the row's end and
                                // lets a long title wrap, so it does not shove the badge out.
                                Text(
                                        title,
                                        modifier = Modifier.weight(1f),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.SemiBold,
                                )
                                // Uses a tinted primaryAction background at 14% alpha, which is
                                // stronger than the 8% fill on a selected row, so the badge stays
                                // visible on a selected option.
                                if (badge != null) Text(
                                        badge,
                                        modifier = Modifier
                                                .background(
                                                        DarkStudioPalette.primaryAction.copy(alpha = .14f),
                                                        RoundedCornerShape(6.dp),
                                                )
                                                .padding(horizontal = 7.dp, vertical = 3.dp),
                                        color = DarkStudioPalette.brandGoldLight,
                                        fontSize = 10.sp,
                                )
                        }
                        // Line height depends on the myanmar flag: 23 sp when it is set and 20 sp
                        // otherwise, both for 13 sp text. This gives the taller Burmese glyphs
                        // room without clipping.
                        Text(
                                detail,
                                color = DarkStudioPalette.secondaryText,
                                fontSize = 13.sp,
                                lineHeight = (if (LocalIntakeStrings.current.myanmar) 23 else 20).sp,
                        )
                }
        }
}

/**
 * A labelled switch row that also spells out its current state in words, so the meaning does not
 * rest on the switch position alone.
 */
@Composable
private fun IntakeToggle(
        title: String,
        detail: String,
        checked: Boolean,
        enabled: Boolean,
        onChange: (Boolean) -> Unit,
) {
        // Read from the composition local, not passed in, because it drives both the line height
        // and the status label.
        val strings = LocalIntakeStrings.current
        Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
                // Weight 1f keeps the switch at the end of the row at its natural size while the
                // text wraps in the space that remains.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        // Same spacing rule as the reach option detail, one size smaller: 12 sp
                        // text with 22 sp lines for myanmar and 18 sp otherwise.
                        Text(
                                detail,
                                color = DarkStudioPalette.secondaryText,
                                fontSize = 12.sp,
                                lineHeight = (if (strings.myanmar) 22 else 18).sp,
                        )
                        // Reflects the checked value passed in, so after a toggle it changes only
                        // once the caller recomposes with the new value from the draft. For
                        // example, checked true shows "Included" in the success colour.
                        Text(
                                strings.text(
                                        if (checked) "Included" else "Not required",
                                        if (checked) "ပါဝင်သည်" else "မလိုအပ်ပါ",
                                ),
                                color = if (checked) DarkStudioPalette.success else DarkStudioPalette.secondaryText,
                                fontSize = 12.sp,
                        )
                }
                // The switch has no visible label of its own, so its semantics carry the title as
                // contentDescription for screen readers. onChange is called with the new value,
                // and the displayed state stays whatever the caller passes back as checked.
                Switch(
                        checked = checked,
                        onCheckedChange = onChange,
                        modifier = Modifier.semantics { contentDescription = title },
                        enabled = enabled,
                )
        }
}
