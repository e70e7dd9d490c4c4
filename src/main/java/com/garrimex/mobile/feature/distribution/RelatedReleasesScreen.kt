/*
 * Renders a scrolling list of release groups: a heading item first, then one padded column per
 * group with its title, a role label, its status and its allowed-actions text. It holds no state
 * and handles no input, so it only reflects the groups list it is given.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RelatedReleasesScreen(
    groups: List<ParticipationReleaseGroup>,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item(key = "related-releases-heading") {
            Text("Shared Releases", modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.headlineSmall)
        }
        // Each item is keyed by releaseId so Compose keeps item identity when the list changes
        // order. Lazy list keys must be unique, so two groups with the same releaseId are not
        // allowed.
        items(groups.size, key = { groups[it].releaseId }) { index ->
            val group = groups[index]
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(group.title, style = MaterialTheme.typography.titleMedium)
                // Only the exact string "owner" shows as Owner; any other role, including "Owner"
                // in different case, shows as Rights participant.
                Text(if (group.role == "owner") "Owner" else "Rights participant")
                Text("Status: ${group.status}")
                // allowedActions is shown as one preformatted string, not split into separate
                // actions.
                Text(group.allowedActions, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
