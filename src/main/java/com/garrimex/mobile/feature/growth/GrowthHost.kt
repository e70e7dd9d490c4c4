package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.companion.StudioBackAction

/**
 * Hosts a growth route. When operations is a GrowthSupportRepository it is bound to ownerIdentity
 * on every recomposition, before any state is read.
 */
@Composable
fun GrowthHost(
    initialRoute: GrowthRoute,
    operations: GrowthSupportOperations,
    onBack: () -> Unit,
    onRouteChanged: (GrowthRoute) -> Unit = {},
    platformActions: PlatformActions,
    showBackAction: Boolean = true,
    modifier: Modifier = Modifier,
    accountCenter: AccountCenterComponent? = null,
    locale: String = "en",
    ownerIdentity: Any = operations,
    ownerSaveableKey: Any = ownerIdentity,
) {
    (operations as? GrowthSupportRepository)?.bindRatesOwner(ownerIdentity)
    // A new ownerSaveableKey drops this whole subtree, saved snapshot included, so one owner never
    // sees another's state.
    key(ownerSaveableKey) {
        // The snapshot survives recreation through GrowthHostSnapshot.Saver; initialRoute only
        // seeds it on first creation.
        var state by rememberSaveable(
            ownerIdentity,
            stateSaver = GrowthHostSnapshot.Saver
        ) { mutableStateOf(GrowthHostSnapshot.save(initialRoute, GrowthHostState())) }
        // hostState and receipt are plain remember, so they reset when operations or ownerIdentity
        // change; hostState is then re-read from the saved snapshot.
        key(operations, ownerIdentity) {
            var hostState by remember { mutableStateOf(state.restore().hostState) }
            var receipt by remember { mutableStateOf<GrowthActionReceipt?>(null) }

            // Each reported action's receipt replaces the previous one; only the latest is kept.
            val content: @Composable (GrowthRoute, Modifier) -> Unit = { route, contentModifier ->
                hostContent(
                    operations, state, initialRoute, onRouteChanged, platformActions,
                    accountCenter, locale, onBack, hostState, { reportedAction -> reportedAction.receipt().also { reportedReceipt -> receipt = reportedReceipt } },
                    route, contentModifier,
                )
            }
            Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    if (showBackAction) {
                        val backLabel = if (locale == "my") {
                            if (initialRoute is GrowthRoute.ChatDetail) "\u1005\u102c\u1019\u103b\u102c\u1038\u101e\u102d\u102f\u1037 \u1015\u103c\u1014\u103a\u101b\u1014\u103a" else "\u1014\u1031\u102c\u1000\u103a\u101e\u102d\u102f\u1037"
                        } else {
                            // Routes without a nested back label fall back to "Back".
                            initialRoute.nestedBackLabel() ?: "Back"
                        }
                        StudioBackAction(backLabel, backLabel, onBack)
                    }
                    val strings = locale
                    // Wide chat layouts show the conversation list beside the detail pane.
                    BoxWithConstraints(Modifier.fillMaxSize()) {
                        // At 760dp and up, the fixed 320dp list still leaves at least 440dp for
                        // the detail pane.
                        if (maxWidth >= 760.dp && (initialRoute == GrowthRoute.ChatInbox || initialRoute is GrowthRoute.ChatDetail)) {
                            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                // Both panes call the same content lambda, so distinct keys keep
                                // their composition state apart.
                                androidx.compose.runtime.key("conversation-list") { content(GrowthRoute.ChatInbox, Modifier.width(320.dp).fillMaxHeight()) }
                                VerticalDivider()
                                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                                    if (initialRoute is GrowthRoute.ChatDetail) {
                                        androidx.compose.runtime.key("conversation-detail") { content(initialRoute, Modifier.fillMaxSize()) }
                                    } else {
                                        // The inbox alone has no detail yet, so the right pane
                                        // shows a prompt.
                                        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                                            Text(if (strings == "my") "\u1005\u1000\u102c\u1038\u101d\u102d\u102f\u1004\u103a\u1038\u1010\u1005\u103a\u1001\u102f \u101b\u103d\u1031\u1038\u1015\u102b\u104b" else "Select a conversation to read and reply.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        }
                                    }
                                }
                            }
                        } else {
                            // Narrow screens and non-chat routes render only initialRoute, with no
                            // side list.
                            content(initialRoute, Modifier.fillMaxSize())
                        }
                    }
            }
        }
    }
}
