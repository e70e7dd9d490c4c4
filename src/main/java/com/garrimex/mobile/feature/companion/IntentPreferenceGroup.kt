/*
 * Builds six label/value rows from NotificationPreferences and draws them in that order inside a
 * StudioCard.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.runtime.Composable
import com.garrimex.mobile.core.ui.StudioCard

/**
 * The security row is fixed text, the digest shows its enum name lowercased, and quiet hours show
 * start–end only when enabled.
 */
internal fun NotificationPreferences.manifestRows(): List<ManifestRow> = listOf(
    ManifestRow("Urgent & security", "Security alerts are always enabled"),
    ManifestRow("Release updates", if (releaseUpdates) "Enabled" else "Off"),
    ManifestRow("Money updates", if (moneyUpdates) "Enabled" else "Off"),
    ManifestRow("Digest", digest.name.lowercase()),
    ManifestRow("Channels", "In-app ${inApp}; push $push; email $email"),
    ManifestRow("Quiet hours", if (quietHoursEnabled) "$quietHoursStart–$quietHoursEnd" else "Off"))

/** Shows the notification preferences as label/value rows in a card. */
@Composable
internal fun IntentPreferenceGroup(preferences: NotificationPreferences) {
    StudioCard {
        // Each row becomes a StudioSectionTitle, so the order of the rows here is the order on
        // screen.
        preferences.manifestRows().forEach { row ->
            StudioSectionTitle(row.label, row.value)
        }
    }
}
