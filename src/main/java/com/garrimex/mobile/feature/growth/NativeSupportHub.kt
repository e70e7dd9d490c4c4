/*
 * Renders a support screen that shows contact options and frequently asked questions taken from an
 * account-center component's state. On first composition, and whenever the component or locale
 * changes, it asks that component to load support data. It then shows one of three views: a
 * loading skeleton, a failure message with retry, or the loaded content. Which answer is open
 * lives in the component's state and changes through its question call. The result text of an
 * email or call action is kept locally on this screen. One shared row layout serves contact
 * entries and questions, and one helper chooses between the English and Burmese text.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.MeloGlassSurface
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioNavigationChevron
import com.garrimex.mobile.core.ui.studioBottomClearance
import com.garrimex.mobile.feature.account.AccountCenterComponent

@Composable
fun NativeSupportHub(center: AccountCenterComponent, locale: String, actions: PlatformActions, onBack: () -> Unit, onChat: () -> Unit, modifier: Modifier = Modifier) {
    // The state is collected as Compose state, so every emission recomposes this screen.
    val state by center.state.collectAsState()
    // Only the exact code "my" selects Burmese text; any other locale, including regional
    // variants, gets English.
    val isMy = locale == "my"
    // This message is held with remember, so it survives recomposition but not leaving the screen.
    // It starts as null, so nothing shows until a contact action returns.
    var supportMessage by remember { mutableStateOf<String?>(null) }
    // Keyed on both center and locale, so the load runs on entry and again only when one of them
    // changes, not on every recomposition.
    LaunchedEffect(center, locale) { center.loadSupport(locale) }
    Column(modifier.fillMaxSize().widthIn(max = 840.dp)) {
        // Aligning the back button to the start inside a centered Box keeps the title centered
        // however wide the button is.
        Box(Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 20.dp), contentAlignment = Alignment.Center) {
            StudioBackButton(onBack, Modifier.align(Alignment.CenterStart))
            Text(localizedText(isMy, "Support", "အကူအညီ"), style = MaterialTheme.typography.titleLarge)
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).studioBottomClearance().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The skeleton shows only while no data has arrived and no failure has been recorded.
            if (state.support == null && !state.supportFailed) SupportHubSkeleton()
            if (state.supportFailed) {
                Text(localizedText(isMy, "Support information is unavailable.", "အကူအညီ အချက်အလက် မရနိုင်ပါ။"))
                // Retry calls loadSupport again with true as an extra argument, unlike the initial
                // load.
                TextButton(onClick = { center.loadSupport(locale, true) }) { Text(localizedText(isMy, "Retry", "ပြန်ကြိုးစားရန်")) }
            }
            state.support?.let { support ->
                Text(localizedText(isMy, "CONTACT THE MELO TEAM", "MELO အဖွဲ့ထံ ဆက်သွယ်ရန်"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                SupportPanel {
                    // The chat, email and phone entries each appear only when support provides
                    // that option.
                    if (support.chatAvailable) SupportRow(localizedText(isMy, "Chat with us", "ကျွန်ုပ်တို့နှင့် စကားပြောရန်"), localizedText(isMy, "Open your messages", "သင့်စာများကို ဖွင့်ရန်"), Icons.Outlined.ChatBubbleOutline, onClick = onChat)
                    support.email?.let { email ->
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        SupportRow(localizedText(isMy, "Email", "အီးမေးလ်"), email, Icons.Outlined.Email) {
                            // The action's message replaces any earlier one and is shown below
                            // this panel.
                            supportMessage = actions.emailSupport(email).message
                        }
                    }
                    support.phone?.let { phone ->
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        // Hours are appended only when present, so phone "P" with hours "H" shows
                        // "P · H", and with no hours it shows just "P".
                        SupportRow(localizedText(isMy, "Call", "ဖုန်းခေါ်ရန်"), listOfNotNull(phone, support.hours).joinToString(" · "), Icons.Outlined.Phone) {
                            supportMessage = actions.dialSupport(phone).message
                        }
                    }
                    // This fallback keeps the panel from being empty when chat is unavailable and
                    // both email and phone are null.
                    if (!support.chatAvailable && support.email == null && support.phone == null) {
                        Text(localizedText(isMy, "No contact options are available.", "ဆက်သွယ်ရန် နည်းလမ်း မရှိသေးပါ။"), Modifier.padding(16.dp))
                    }
                }
                supportMessage?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                Text(localizedText(isMy, "COMMON QUESTIONS", "မေးလေ့ရှိသော မေးခွန်းများ"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                SupportPanel {
                    if (support.faq.isEmpty()) Text(localizedText(isMy, "No questions are available yet.", "မေးခွန်းများ မရှိသေးပါ။"), Modifier.padding(16.dp))
                    support.faq.forEachIndexed { index, item ->
                        if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        // State holds a single expanded id, so at most one answer is open at a
                        // time.
                        val expanded = state.expandedQuestion == item.id
                        // The label is passed to the row as its accessibility state description.
                        val stateLabel = localizedText(isMy, if (expanded) "Expanded" else "Collapsed", if (expanded) "ဖြန့်ထားသည်" else "ခေါက်ထားသည်")
                        // Tapping passes the item's id to center.question, and the next state
                        // emission decides which answer is open.
                        SupportRow(item.question, null, Icons.AutoMirrored.Outlined.HelpOutline, expanded = expanded, disclosureState = stateLabel) { center.question(item.id) }
                        // A start padding of 68dp equals 16dp row padding plus the 40dp icon box
                        // plus the 12dp spacer, so the answer lines up with the question text.
                        if (expanded) Text(item.answer, Modifier.padding(start = 68.dp, end = 16.dp, bottom = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Places the content in a full-width MeloGlassSurface inside a Column, so rows and dividers stack
 * vertically.
 */
@Composable private fun SupportPanel(content: @Composable ColumnScope.() -> Unit) = MeloGlassSurface(
    Modifier.fillMaxWidth(),
) { Column(content = content) }

/**
 * The whole row is clickable with the Button role. A null expanded shows a navigation chevron, and
 * a non-null value shows an expand or collapse arrow.
 */
@Composable private fun SupportRow(title: String, subtitle: String?, icon: ImageVector, expanded: Boolean? = null, disclosureState: String? = null, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 72.dp).clickable(role = Role.Button, onClick = onClick)
            .semantics { disclosureState?.let { stateDescription = it } }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(Modifier.size(40.dp), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)) {
            // The icon has a null content description, so screen readers rely on the title text.
            Box(contentAlignment = Alignment.Center) { Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary) }
        }
        Spacer(Modifier.width(12.dp))
        // The weight lets the text fill the remaining width, which pushes the trailing icon to the
        // end.
        Column(Modifier.weight(1f)) {
            Text(title)
            subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        }
        // The let block returns Unit when expanded is non-null, so the chevron after the elvis
        // operator is drawn only when expanded is null.
        expanded?.let { Icon(if (it) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null, tint = MaterialTheme.colorScheme.onSurfaceVariant) } ?: StudioNavigationChevron()
    }
}

/**
 * Chooses between two strings given at the call site; it does not look anything up.
 */
private fun localizedText(isMy: Boolean, english: String, myanmar: String) = if (isMy) myanmar else english
