/*
 * Draws a notification settings screen from two state objects: the saved NotificationPreferences
 * and a PreferenceForm that holds pending edits and save status. Each of the five topic switches
 * shows the form's value for its key, falls back to the saved value, and reports a toggle only
 * through onTopicChanged. The screen keeps no state of its own, so a switch moves only after the
 * caller updates the form and recomposes. Saving and failure messages come straight from form
 * flags, and a retry button hands control back through onRetry.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.feature.push.LocalPushSettings

/**
 * onBack defaults to a no-op, so the back button can be shown even when no navigation action is
 * supplied.
 */
@Composable
fun NotificationPreferencesScreen(
    preferences: NotificationPreferences,
    form: PreferenceForm,
    onTopicChanged: (String, Boolean) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit = {},
) {
    // Picks the Burmese text when the "my" locale is active, English otherwise.
    fun localized(strings: MeloStrings, en: String, my: String): String =
        if (strings.locale == "my") my else en

    // Read once per composition, so every localized call below uses the same locale; a change of
    // the provided strings recomposes the whole screen.
    val strings = LocalMeloStrings.current

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The title gets weight 1f between the back button and a fixed spacer, so it fills the
        // leftover width and centers its text there.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StudioBackButton(onBack)
            Text(
                localized(strings, "Notifications", "အသိပေးချက်များ"),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp),
                textAlign = TextAlign.Center,
            )
            // Reserves 48dp at the right end to balance the back button on the left, which keeps
            // the centered title near the middle of the row.
            Spacer(Modifier.size(48.dp))
        }

        AccountGlassCard {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                // Each Triple is the topic key used to look up both state maps, then the title,
                // then the subtitle. The "muziclink" title is the same literal in every locale.
                val topics = listOf(
                    Triple("payments", localized(strings, "Payments", "ငွေပေးချေမှုများ"), localized(strings, "Earnings and payout updates", "ဝင်ငွေနှင့် ငွေပေးချေမှု အချက်အလက်များ")),
                    Triple("release", localized(strings, "Release updates", "ဖြန့်ချိမှု အသိပေးချက်များ"), localized(strings, "Release status and delivery updates", "ဖြန့်ချိမှု အခြေအနေနှင့် ပေးပို့မှု အချက်အလက်များ")),
                    Triple("takedown", localized(strings, "Takedown updates", "ဖြုတ်ချမှု အသိပေးချက်များ"), localized(strings, "Updates to your takedown requests", "ဖြုတ်ချရန် တောင်းဆိုမှု အချက်အလက်များ")),
                    Triple("muziclink", "Muziclink", localized(strings, "Updates about your Muziclinks", "သင့် Muziclink များ၏ အချက်အလက်များ")),
                    Triple("news", localized(strings, "News from Melo", "Melo မှ သတင်းများ"), localized(strings, "News and announcements from Melo", "Melo မှ သတင်းနှင့် ကြေညာချက်များ")),
                )
                // The form value wins over the saved one, so an unsaved toggle is shown at once.
                // If neither map has the key, checked is null.
                topics.forEachIndexed { index, (key, title, subtitle) ->
                    val checked = form.topics[key] ?: preferences.topics[key]
                    Row(
                        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(
                            modifier = Modifier.weight(1f).padding(vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(3.dp),
                        ) {
                            Text(title, style = MaterialTheme.typography.bodyLarge)
                            Text(
                                subtitle,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // A null value shows the switch off and disabled. For example, a key
                        // missing from both maps cannot be toggled. A true or false value leaves
                        // the switch enabled, and a tap sends the key and the requested state
                        // without changing anything locally.
                        Switch(
                            checked = checked == true,
                            onCheckedChange = { next -> onTopicChanged(key, next) },
                            enabled = checked != null,
                            colors = SwitchDefaults.colors(
                                uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                uncheckedTrackColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                                uncheckedBorderColor = MaterialTheme.colorScheme.outline,
                            ),
                        )
                    }
                    // Dividers go only between rows. With five topics (lastIndex 4), rows 0 to 3
                    // get a divider and the last row does not.
                    if (index < topics.lastIndex) {
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                }
            }
        }

        // Optional push settings content provided through LocalPushSettings.
        LocalPushSettings.current?.let {
            AccountGlassCard {
                it()
            }
        }

        // Both flags are checked on their own, so the saving text and the failure message can
        // appear together if both are true.
        if (form.topicSaving) {
            Text(
                localized(strings, "Saving…", "သိမ်းဆည်းနေသည်…"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (form.topicFailed) {
            Text(
                localized(strings, "Could not save your changes.", "ပြောင်းလဲမှုများကို မသိမ်းနိုင်ပါ။"),
                color = MaterialTheme.colorScheme.error,
            )
            // Retrying is left entirely to the caller. This button only shows while topicFailed is
            // true and changes no state itself.
            OutlinedButton(
                onClick = onRetry,
                modifier = Modifier.heightIn(min = 48.dp),
                shape = RoundedCornerShape(50),
            ) { Text(strings[MeloText.Retry]) }
        }

        // This note is always shown after the settings and status messages, whatever state the
        // topics are in.
        AccountReferenceNote(
            localized(
                strings,
                "Security alerts stay on. Optional push and email settings do not remove inbox history. Manage device notifications in your phone settings.",
                "လုံခြုံရေး အသိပေးချက်များကို အမြဲဖွင့်ထားသည်။ ရွေးချယ်နိုင်သော push နှင့် အီးမေးလ် ဆက်တင်များသည် အက်ပ်အတွင်း အသိပေးချက်မှတ်တမ်းကို မဖယ်ရှားပါ။ စက်၏ အသိပေးချက် ခွင့်ပြုချက်ကို ဖုန်းဆက်တင်များတွင် စီမံပါ။",
            ),
        )
    }
}
