/*
 * The profile hub content: a header card, a row of counts, three groups of tappable entries and a
 * centred version line, all in one column tagged for tests. Nothing is navigated here; each button
 * or entry passes a ProfileAction to onAction, and the caller decides what happens. The private
 * group helper draws a title and a card of full-width rows, each row tied to its own action.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.meloText

/**
 * The profile hub: the artist header with its edit action, the release and Melo counts (skeletons
 * while [detailsPending]), and the grouped account, app and help entries. Every tap is reported
 * through [onAction].
 */
@Composable
internal fun AccountHubSection(
    profile: Profile,
    appVersion: String,
    detailsPending: Boolean,
    onAction: (ProfileAction) -> Unit,
) {
    // The column does not scroll; a caller that needs scrolling supplies it around this section.
    Column(Modifier.fillMaxWidth().testTag("account-hub"), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        StudioCard {
            Text(profile.displayName, style = MaterialTheme.typography.headlineSmall)
            Text(profile.email, color = DarkStudioPalette.secondaryText, style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both this button and the Personal details entry below send EditPersonalArtist.
                TextButton(onClick = { onAction(ProfileAction.EditPersonalArtist) }) {
                    `ComposableSingletons$AccountHubSectionKt`.`lambda$-1734097595`()
                    Text(meloText(MeloText.EditProfile))
                }
                // The View on Melo button appears only when the profile has a URL, and the action
                // carries that URL.
                profile.meloProfileUrl?.let { url ->
                    TextButton(onClick = { onAction(ProfileAction.ViewOnMelo(url)) }) { Text("View on Melo") }
                }
            }
        }
        // While detailsPending is true, the counts card is not composed at all, so no counts show
        // until it turns false.
        if (detailsPending) {
            `ComposableSingletons$AccountHubSectionKt`.`lambda$-355123211`()
        } else {
            StudioCard {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The release count is converted to Long so all three counts share one type. A
                    // null count shows an en dash, and a non-null one goes through
                    // compactProfileCount. Each column has weight 1, so the three counts split the
                    // width evenly.
                    listOf(
                        meloText(MeloText.Releases) to profile.releaseCount?.toLong(),
                        "Followers" to profile.meloFollowerCount,
                        "Streams" to profile.meloStreamCount,
                    ).forEach { (label, count) ->
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(count?.let(::compactProfileCount) ?: "–", style = MaterialTheme.typography.titleLarge)
                            Text(label, style = MaterialTheme.typography.labelMedium, color = DarkStudioPalette.secondaryText)
                        }
                    }
                }
            }
        }
        // Labels mix localized meloText entries with fixed English strings. The list order is the
        // order in which the rows appear.
        AccountHubGroup(
            meloText(MeloText.Account),
            listOf(
                meloText(MeloText.PersonalDetails) to ProfileAction.EditPersonalArtist,
                "Contact" to ProfileAction.Contact,
                meloText(MeloText.SocialLinks) to ProfileAction.EditSocial,
                meloText(MeloText.Language) to ProfileAction.EditLocale,
                meloText(MeloText.Security) to ProfileAction.Security,
                "Trusted devices" to ProfileAction.Devices,
                "Team access" to ProfileAction.TeamAccess,
                meloText(MeloText.BankAccounts) to ProfileAction.BankAccounts,
            ),
            onAction,
        )
        AccountHubGroup(
            meloText(MeloText.App),
            listOf(
                meloText(MeloText.Notifications) to ProfileAction.Notifications,
                "Notification preferences" to ProfileAction.Preferences,
                "Messages" to ProfileAction.Messages,
                meloText(MeloText.Promotion) to ProfileAction.Promotions,
                "Connected platforms" to ProfileAction.ConnectedPlatforms,
                "Platform rates" to ProfileAction.PlatformRates,
            ),
            onAction,
        )
        // Logout sits in the Help group and goes through onAction like any other entry; nothing
        // here asks for confirmation.
        AccountHubGroup(
            meloText(MeloText.Help),
            listOf(
                meloText(MeloText.Support) to ProfileAction.Support,
                meloText(MeloText.TermsPrivacy) to ProfileAction.TermsPrivacy,
                meloText(MeloText.Logout) to ProfileAction.Logout,
            ),
            onAction,
        )
        // A blank version string hides the footer line entirely.
        if (appVersion.isNotBlank()) {
            Text(
                appVersion,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
                color = DarkStudioPalette.tertiaryText,
            )
        }
    }
}

/**
 * Emits the title and the card as two separate children, so the hub column spaces them 16dp apart,
 * the same as the other sections.
 */
@Composable
private fun AccountHubGroup(
    title: String,
    entries: List<Pair<String, ProfileAction>>,
    onAction: (ProfileAction) -> Unit,
) {
    Text(title, style = MaterialTheme.typography.titleSmall, color = DarkStudioPalette.secondaryText)
    StudioCard {
        // Each row is at least 48dp tall and clickable across its full width. With an empty list
        // the card is still drawn, with no rows in it.
        entries.forEach { (label, action) ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clickable { onAction(action) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label takes the remaining width, so whatever follows it sits at the end of
                // the row.
                Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                `ComposableSingletons$AccountHubSectionKt`.`lambda$792977729`()
            }
        }
    }
}
