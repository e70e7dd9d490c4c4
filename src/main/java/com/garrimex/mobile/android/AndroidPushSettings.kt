/*
 * Renders a Compose settings section where the user turns push notifications on or off through an
 * AndroidPushManager, whose state flow drives the switch, the saving text and the error text.
 * Turning the switch on always opens a confirmation dialog first, and turning it off calls disable
 * at once. Confirming the dialog either asks the system for the notification permission through an
 * activity-result launcher or enables directly. After the system prompt, the launcher's callback
 * enables. reconcile runs when the section first enters composition with a manager.
 */
package com.garrimex.mobile.android

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.LocalMeloStrings

@Composable
internal fun AndroidPushSettings(manager: AndroidPushManager?) {
  // With no manager, the function returns before any state, launcher or effect is created, so
  // nothing is drawn.
  if (manager == null) return
  val state by manager.state.collectAsState()
  var showDialog by remember { mutableStateOf(false) }
  // Burmese text is chosen only when the locale string is exactly "my"; a tag such as "my-MM"
  // falls back to English.
  val myLocale = LocalMeloStrings.current.locale == "my"
  // The launcher has to be registered during composition, not inside the click handler, which is
  // why it is created up front and only launched from the dialog.
  val launcher = rememberLauncherForActivityResult(
    ActivityResultContracts.RequestPermission(),
  ) {
    // The granted flag passed to this callback is not read, so enableAfterPermission runs whether
    // the user allowed or denied the prompt.
    manager.enableAfterPermission()
  }
  // Keyed on the manager, so reconcile runs once when the section appears and again only if a
  // different manager instance is passed, not on every recomposition.
  LaunchedEffect(manager) { manager.reconcile() }
  Column(
    modifier = Modifier.fillMaxWidth().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Column(modifier = Modifier.weight(1f)) {
        Text(
          localized(myLocale, "Push notifications", "ဖုန်း အသိပေးချက်များ"),
          style = MaterialTheme.typography.bodyLarge,
        )
        Text(
          localized(myLocale, "Account preference · this device permission", "အကောင့် ဆက်တင်နှင့် ဤဖုန်း ခွင့်ပြုချက်"),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall,
        )
      }
      // The switch reflects state.enabled rather than local state, so it flips only when the
      // manager updates its flow. It cannot be toggled while a request is busy.
      Switch(
        checked = state.enabled,
        onCheckedChange = { next ->
          if (next) showDialog = true else manager.disable()
        },
        enabled = !state.busy,
      )
    }
    if (state.busy) Text(localized(myLocale, "Saving…", "သိမ်းဆည်းနေသည်…"), color = MaterialTheme.colorScheme.onSurfaceVariant)
    if (state.failed) Text(localized(myLocale, "Push is off or could not be updated. Check your phone notification settings and try again.", "အသိပေးချက်များကို ပိတ်ထားသည် သို့မဟုတ် ပြင်ဆင်၍ မရပါ။ ဖုန်းဆက်တင်များတွင် စစ်ဆေးပြီး ထပ်ကြိုးစားပါ။"), color = MaterialTheme.colorScheme.error)
    if (!state.enabled) TextButton(onClick = { manager.disable() }, modifier = Modifier.heightIn(min = 48.dp), enabled = !state.busy) { Text(localized(myLocale, "Turn off account push", "အကောင့် ဖုန်းအသိပေးချက်များ ပိတ်ရန်")) }
  }
  if (showDialog) {
    AlertDialog(
      onDismissRequest = { showDialog = false },
      title = { Text(localized(myLocale, "Enable push notifications?", "ဖုန်း အသိပေးချက်များ ဖွင့်မလား။")) },
      text = { Text(localized(myLocale, "Melo uses Google Firebase to send generic notices to this device for your selected topics. Details stay in your signed-in inbox. Android will ask for permission. You can turn push off here at any time.", "ရွေးချယ်ထားသော အကြောင်းအရာများအတွက် Melo သည် Google Firebase မှတစ်ဆင့် ဤဖုန်းသို့ အထွေထွေ အသိပေးချက်များ ပေးပို့မည်။ အသေးစိတ်ကို ဝင်ရောက်ထားသော အကောင့်၏ inbox တွင်သာ ကြည့်နိုင်သည်။ Android က ခွင့်ပြုချက်တောင်းမည်။ ဤနေရာတွင် အချိန်မရွေး ပိတ်နိုင်သည်။")) },
      dismissButton = { TextButton(onClick = { showDialog = false }) { Text(localized(myLocale, "Not now", "ယခု မဖွင့်သေးပါ")) } },
      confirmButton = {
        TextButton(onClick = {
          showDialog = false
          // Android 13+ needs the runtime notification permission before enabling
          if (Build.VERSION.SDK_INT >= 33 && !manager.permissionGranted()) {
            // Below API 33, and when the permission is already held, the else branch enables
            // straight away without a prompt.
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
          } else manager.enableAfterPermission()
        }) { Text(localized(myLocale, "Enable", "ဖွင့်ရန်")) }
      },
    )
  }
}

// Picks the Burmese text when the UI locale is Burmese.
private fun localized(myLocale: Boolean, english: String, burmese: String): String = if (myLocale) burmese else english
