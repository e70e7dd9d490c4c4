/*
 * Renders the account security screen: a password-change form, a trusted-devices summary and, when
 * an account state is given, dialogs for the Google sign-in link and the session history. The
 * screen keeps no form data or account data of its own. Field values, errors and busy flags come
 * from the caller's PasswordForm, AccountCenterState and LoadState, and every edit or action goes
 * back out through the callback parameters. Only which dialog is open and which Google change is
 * awaiting confirmation are held in remembered local state. SecurityPasswordField draws one masked
 * input with its own show/hide toggle and error line, and the screen uses it three times, each
 * with a distinct id.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.testTag
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.feature.account.AccountCenterState

/**
 * Stateless apart from the three remembered flags below, so recomposing with a new form, devices
 * or accountState redraws everything from those inputs.
 */
@Composable
fun SecurityScreen(
    form: PasswordForm,
    devices: LoadState<List<TrustedDevice>>,
    onCurrentPasswordChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onConfirmationChanged: (String) -> Unit,
    onSubmit: () -> Unit,
    onDevices: () -> Unit,
    onBack: () -> Unit,
    accountState: AccountCenterState? = null,
    onAccountRetry: () -> Unit = {},
    onGoogleConnect: () -> Unit = {},
    onGooglePassword: (String) -> Unit = {},
    onGoogleChange: (Boolean, Boolean) -> Unit = { _, _ -> },
    onMoreSessions: () -> Unit = {}
) {
    var showGoogleDialog by remember { mutableStateOf(false) }
    var showSessionsDialog by remember { mutableStateOf(false) }
    // Tri-state marker for the Google dialog: null means no confirmation is under way, true means
    // a disconnect awaits the password, and false means disabling sign-in awaits it.
    var pendingGoogleAction by remember { mutableStateOf<Boolean?>(null) }
    // Both dialogs compose only while accountState is non-null. If it turns null the dialog
    // vanishes, but its flag stays set, so the dialog returns when a state arrives again.
    if (showGoogleDialog && accountState != null) {
        val google = accountState.google
        // Once the pending disconnect or disable shows up in the Google state, the confirmation is
        // finished, so the pending action and the typed password are cleared.
        LaunchedEffect(google?.connected, google?.enabled) {
            // For example, after Confirm disconnect sets the change going, the effect reruns when
            // connected flips to false and finds pending true, so the prompt closes. A pending
            // disable waits for enabled to become false instead.
            if ((pendingGoogleAction == true && google?.connected == false) || (pendingGoogleAction == false && google?.enabled == false)) {
                pendingGoogleAction = null
                onGooglePassword("")
            }
        }
        AlertDialog(
            onDismissRequest = { showGoogleDialog = false; onGooglePassword(""); pendingGoogleAction = null },
            title = { Text("Google account") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    when {
                        // A missing Google section reads as unavailable when the account state has
                        // failed, and as still loading otherwise.
                        google == null -> Text(if (accountState.failed) "Google settings are unavailable." else "Loading Google settings…")
                        else -> {
                            Text(google.email ?: "No Google account connected")
                            if (google.connected) {
                                Text(if (google.enabled) "Google sign-in is enabled" else "Google sign-in is disabled")
                                google.linkedAt?.let { Text("Connected: $it") }
                                // The password prompt appears only for a connected account with a
                                // change pending; an unconnected account never reaches this
                                // branch.
                                if (pendingGoogleAction != null) {
                                    Text("This signs you out of all sessions. Enter your current password to continue.")
                                    OutlinedTextField(
                                        value = accountState.password,
                                        onValueChange = onGooglePassword,
                                        modifier = Modifier.fillMaxWidth().semantics { contentDescription = "Current Google password" },
                                        label = { Text("Current password") },
                                        visualTransformation = PasswordVisualTransformation(),
                                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                                        singleLine = true
                                    )
                                }
                            } else if (!google.available) Text("Google connection is currently unavailable.")
                        }
                    }
                    // This failure line is outside the when, so with google null and failed set,
                    // both the unavailable text and this line are shown.
                    if (accountState.failed) Text("The change could not be confirmed. Try again.", color = MaterialTheme.colorScheme.error)
                }
            },
            confirmButton = {
                if (google != null) {
                    // Confirming needs a non-empty password and no request in flight. It calls
                    // onGoogleChange(false, true) for a disconnect and onGoogleChange(false,
                    // false) for a disable.
                    if (pendingGoogleAction != null) {
                        TextButton(
                            enabled = !accountState.busy && accountState.password.isNotEmpty(),
                            onClick = { onGoogleChange(false, pendingGoogleAction == true) }
                        ) { Text(if (pendingGoogleAction == true) "Confirm disconnect" else "Confirm disable") }
                    } else if (!google.connected) {
                        // Connect is offered only for an unconnected account, and it is enabled
                        // only when Google reports it is available and nothing is busy.
                        TextButton(
                            enabled = google.available && !accountState.busy,
                            onClick = onGoogleConnect
                        ) { Text("Connect Google") }
                    } else {
                        // Disconnect does not call out at once; it only sets the pending marker,
                        // which swaps this button for the confirm button and shows the password
                        // field.
                        TextButton(
                            enabled = !accountState.busy,
                            onClick = { pendingGoogleAction = true }
                        ) { Text("Disconnect") }
                    }
                }
            },
            dismissButton = {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The sign-in toggle is hidden while a confirmation is pending. Disabling goes
                    // through the password step (pending false), while enabling calls
                    // onGoogleChange(true, false) straight away with no password.
                    if (google?.connected == true && pendingGoogleAction == null) {
                        TextButton(
                            enabled = !accountState.busy,
                            onClick = {
                                if (google.enabled) pendingGoogleAction = false
                                else onGoogleChange(true, false)
                            }
                        ) { Text(if (google.enabled) "Disable sign-in" else "Enable sign-in") }
                    }
                    // Cancel repeats the dismiss cleanup so that both exits leave the same state.
                    TextButton(onClick = { showGoogleDialog = false; onGooglePassword(""); pendingGoogleAction = null }) { Text("Cancel") }
                }
            }
        )
    }
    if (showSessionsDialog && accountState != null) {
        AlertDialog(
            onDismissRequest = { showSessionsDialog = false },
            title = { Text("Sessions") },
            text = {
                Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The loading text shows only before any session has arrived. When a later
                    // page is loading, the list already on screen stays visible and Show more is
                    // disabled instead; an empty list with no load in progress gets the empty
                    // message.
                    if (accountState.loadingSecurity && accountState.sessions.isEmpty()) Text("Loading sessions…")
                    else if (accountState.sessions.isEmpty()) Text("No recorded sessions are available.")
                    // Sessions are drawn in the order the state holds them. Optional fields (last
                    // seen, method, reason) add a line only when they are non-null.
                    accountState.sessions.forEach { session ->
                        Column {
                            Text("${session.platform} · ${session.status}", style = MaterialTheme.typography.titleSmall)
                            Text("App ${session.appVersion} · Created ${session.createdAt}")
                            session.lastSeen?.let { Text("Last seen $it") }
                            session.method?.let { Text("Sign-in method: $it") }
                            session.reason?.let { Text("Reason: $it") }
                        }
                    }
                    // Show more is present only while the state reports more sessions, and it
                    // cannot be tapped again while a page is loading.
                    if (accountState.hasMoreSessions) TextButton(enabled = !accountState.loadingSecurity, onClick = onMoreSessions) { Text("Show more") }
                    // This reads the same failed flag as the Google dialog, so a failure from
                    // either area shows in both dialogs.
                    if (accountState.failed) Text("Session history could not be loaded.")
                }
            },
            confirmButton = { TextButton(onClick = { showSessionsDialog = false }) { Text("Close") } }
        )
    }
    // The scaffold's action button submits the password form. While form.submitting is true it is
    // disabled and its label changes, and the same flag disables the three fields below.
    AccountDetailScaffold(
        title = "Security",
        section = "Security",
        subtitle = "",
        actionLabel = if (form.submitting) "Updating password…" else "Update password",
        actionEnabled = !form.submitting,
        onAction = onSubmit,
        onBack = onBack,
        message = form.message,
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (accountState != null) {
                    // Retry appears only when loading has failed and the security data never
                    // loaded; a failure after a successful load shows no retry here.
                    if (accountState.failed && !accountState.securityLoaded) TextButton(onClick = onAccountRetry) { Text("Retry") }
                    TextButton(
                        onClick = { showGoogleDialog = true },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                    ) { Text("Google") }
                    TextButton(
                        onClick = { showSessionsDialog = true },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                    ) { Text("View") }
                }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = DarkStudioPalette.raisedSurface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    shape = RoundedCornerShape(18.dp),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                ) {
                    Text(
                        "Use at least 8 characters for your new password.",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Each field reads its error from form.errors under the server-style key
                // current_password, password or password_confirmation. A missing key gives null
                // and therefore no error styling.
                SecurityPasswordField("Current password", "current", form.currentPassword, onCurrentPasswordChanged, form.errors["current_password"], form.submitting, "Enter current password")
                SecurityPasswordField("New password", "new", form.password, onPasswordChanged, form.errors["password"], form.submitting, "At least 8 characters")
                SecurityPasswordField("Confirm password", "confirmation", form.confirmation, onConfirmationChanged, form.errors["password_confirmation"], form.submitting, "Repeat new password")
                Surface(
                    modifier = Modifier.fillMaxWidth()
                        .heightIn(min = 72.dp)
                        .clickable(role = Role.Button, onClick = onDevices)
                        .semantics { contentDescription = "Trusted devices" },
                    color = DarkStudioPalette.raisedSurface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                ) {
                    Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text("Trusted devices", style = MaterialTheme.typography.bodyLarge)
                            // Only a Data state yields a count; any other state gives null. For
                            // example, Data with 3 items reads "3 active sessions", Data with 0
                            // items reads "0 active sessions", Error reads unavailable, and
                            // anything else reads loading.
                            val count = (devices as? LoadState.Data)?.items?.size
                            Text(
                                when {
                                    count == null && devices is LoadState.Error -> "Session count unavailable"
                                    count == null -> "Loading sessions…"
                                    count == 1 -> "1 active session"
                                    else -> "$count active sessions"
                                },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        Text("View", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
    )
}

/**
 * Controlled input: the text lives with the caller through value and onValueChange, and only the
 * show/hide toggle is local.
 */
@Composable
fun SecurityPasswordField(
    label: String,
    id: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String?,
    disabled: Boolean,
    hint: String = ""
) {
    // Keyed on id, so a field given a different id starts out masked again instead of carrying
    // over the previous visibility.
    var visible by remember(id) { mutableStateOf(false) }
    // Only the exact locale code "my" switches the toggle's spoken label to the fixed strings
    // below; every other locale uses the English label built from the id.
    val isMyanmar = LocalMeloStrings.current.locale == "my"
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
        // The border turns to the error colour whenever an error string is present, including an
        // empty one, because the check is against null.
        Surface(
            modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp).meloGlass(RoundedCornerShape(16.dp), MeloGlassKind.Control),
            color = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.onSurface,
            shape = RoundedCornerShape(14.dp),
            border = BorderStroke(1.dp, if (error == null) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.error)
        ) {
            Row(Modifier.padding(start = 16.dp, top = 2.dp, end = 4.dp, bottom = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The IME action is Done only for the field whose id is "confirmation" and
                    // Next for every other id, so the keyboard steps through the fields and
                    // finishes on the last one.
                    BasicTextField(
                        value = value,
                        onValueChange = onValueChange,
                        modifier = Modifier.fillMaxWidth().testTag("security-$id-password").semantics { contentDescription = label },
                        enabled = !disabled,
                        singleLine = true,
                        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Password,
                            imeAction = if (id == "confirmation") ImeAction.Done else ImeAction.Next
                        ),
                        textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
                        decorationBox = { innerTextField ->
                            Box {
                                // The hint sits in the same Box as the inner text field and is
                                // drawn only while the value is empty, so it disappears on the
                                // first typed character.
                                if (value.isEmpty()) {
                                    Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                                }
                                innerTextField()
                            }
                        }
                    )
                }
                // The toggle is disabled together with the field while submitting. Its minimum
                // width and its height taken from StudioPrimitiveSpec keep the tap area at least
                // that large.
                IconButton(
                    onClick = { visible = !visible },
                    enabled = !disabled,
                    modifier = Modifier.widthIn(min = 64.dp).heightIn(min = StudioPrimitiveSpec.minimumTouchTarget).semantics {
                        // The English label follows the current state and the id; for example, id
                        // "new" while masked gives "Show new password", and after a tap it gives
                        // "Hide new password".
                        contentDescription =
                            if (isMyanmar) (if (visible) "စကားဝှက် ဖျောက်ရန်" else "စကားဝှက် ပြရန်")
                            else "${if (visible) "Hide" else "Show"} $id password"
                    }
                ) {
                    // The icon has no description of its own because the enclosing button already
                    // carries the spoken label, which avoids announcing it twice.
                    Icon(imageVector = if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // The error is shown in a polite live region, so accessibility services announce it when
        // it appears without interrupting speech already in progress.
        if (error != null) {
            Text(
                error,
                modifier = Modifier.padding(horizontal = 14.dp).semantics { liveRegion = LiveRegionMode.Polite },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
