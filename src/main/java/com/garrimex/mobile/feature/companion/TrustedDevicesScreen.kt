package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.StudioCard

/**
 * The signed-in devices with a revoke action each. Revoking asks first: [pendingRevokeId] holds
 * the device awaiting confirmation.
 */
@Composable
internal fun TrustedDevicesScreen(
    devices: List<TrustedDevice>,
    pendingRevokeId: String?,
    onRevoke: (String) -> Unit,
    onConfirmRevoke: () -> Unit,
    onCancelRevoke: () -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.testTag("trusted-devices"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        StudioBackAction("Back", "Back", onBack)
        Text("Trusted devices", style = MaterialTheme.typography.headlineSmall)
        if (devices.isEmpty()) Text("No other devices are signed in.", color = DarkStudioPalette.secondaryText)
        devices.forEach { device ->
            StudioCard(Modifier.testTag("device:${device.id}")) {
                Text(device.label, style = MaterialTheme.typography.titleSmall)
                Text(
                    "${device.platform} · ${device.appVersion} · last seen ${device.lastSeenAt}",
                    style = MaterialTheme.typography.bodySmall,
                    color = DarkStudioPalette.secondaryText,
                )
                TextButton(onClick = { onRevoke(device.id) }) { Text("Sign out this device") }
            }
        }
    }
    val pending = devices.firstOrNull { it.id == pendingRevokeId }
    if (pending != null) {
        AlertDialog(
            onDismissRequest = onCancelRevoke,
            title = { Text("Sign out ${pending.label}?") },
            text = { Text("This device will need to sign in again.") },
            confirmButton = { TextButton(onClick = onConfirmRevoke) { Text("Sign out") } },
            dismissButton = { TextButton(onClick = onCancelRevoke) { Text("Cancel") } },
        )
    }
}
