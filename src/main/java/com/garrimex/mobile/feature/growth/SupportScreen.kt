/*
 * Renders a support-request form with a category dropdown, subject and message fields, and Cancel
 * and Submit buttons, either inline or wrapped in SupportModal. The draft is not held here: each
 * edit goes out as a SupportEvent through onEvent, and text edits also go out as an updated
 * GrowthRenderedUiState, so the fields change only when the caller passes a new state back in. The
 * only local state is the open flag for the menu, the scroll position, whether the message field
 * has focus, and a bring-into-view requester that a focus-driven effect uses. While submitting is
 * true, the inputs are disabled and the close control is hidden.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.withFrameNanos

import com.garrimex.mobile.app.LocalStudioWindowWidthDp
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloTypography
import com.garrimex.mobile.core.ui.StudioTextField
import com.garrimex.mobile.core.ui.meloGlass

/**
 * Submit only calls onSubmit and does no validation itself. Its enabled check and the messages
 * from validationError and fieldErrors are the only gates shown here.
 */
@Composable
fun SupportScreen(
    state: SupportUiState,
    contentState: GrowthContentState<SupportUiState> = GrowthContentState.Content(state),
    renderedState: GrowthRenderedUiState = GrowthRenderedUiState(supportDraft = state.draft, foregroundUploadId = state.foregroundUploadId),
    onRenderedStateChanged: (GrowthRenderedUiState) -> Unit = {},
    submitting: Boolean = false,
    confirmedCase: SupportCase? = null,
    validationError: String? = null,
    uploadInterrupted: Boolean = false,
    onEvent: (SupportEvent) -> Unit = {},
    onSubmit: () -> Unit = {},
    onReattachUpload: () -> Unit = {},
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    asSheet: Boolean = false,
    onCancel: () -> Unit = {},
) {
    val locale = LocalMeloStrings.current
    val myanmar = locale.locale == "my"
    // Chooses between the English text and the text for the "my" locale. Any other locale gets
    // English.
    fun t(en: String, my: String): String = if (myanmar) my else en
    var categoryOpen by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val bodyVisibility = remember { BringIntoViewRequester() }
    var bodyFocused by remember { mutableStateOf(false) }
    // Width is read in dp, so any window of 600dp or more counts as tablet.
    val tabletLayout = LocalStudioWindowWidthDp.current >= 600
    // This is true only on tablet widths with a nonzero keyboard inset. On narrower windows it
    // stays false, so the header row is always shown and the message field keeps its 4 to 5 lines.
    val imeVisible = tabletLayout && WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // The effect restarts whenever focus, the body text or the keyboard state changes, and Compose
    // cancels a pending run first. Because the body is a key, each keystroke schedules a new
    // scroll, so a growing message field stays visible.
    LaunchedEffect(bodyFocused, state.draft.body, imeVisible) {
        if (bodyFocused) {
            // Let layout settle for two frames before scrolling the focused message field into view.
            withFrameNanos { }
            withFrameNanos { }
            bodyVisibility.bringIntoView()
        }
    }
    // The form is built once as a lambda so the same tree can be placed either inside the modal or
    // directly.
    val content: @Composable () -> Unit = {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 650.dp).padding(horizontal = 20.dp).padding(bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // With the keyboard up on a tablet, the title and close row are dropped so the fields
            // get that height.
            if (!imeVisible) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        t("Create support request", "\u1021\u1000\u1030\u1021\u100a\u102e\u1010\u1031\u102c\u1004\u103a\u1038\u1001\u1036\u101b\u1014\u103a"),
                        Modifier.weight(1f),
                        style = MeloTypography.sheetTitle,
                    )
                    // The close control disappears during submission, matching the Cancel button,
                    // which is disabled then.
                    if (!submitting) {
                        GrowthSheetClose(t("Close request", "\u1015\u102d\u1010\u103a\u101b\u1014\u103a"), onCancel)
                    }
                }
            }
            Column(
                Modifier.weight(1f).verticalScroll(scrollState).testTag("support-form-scroll"),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    t(
                        "Choose a category and describe what you need help with.",
                        "\u1021\u1019\u103b\u102d\u102f\u1038\u1021\u1005\u102c\u1038\u101b\u103d\u1031\u1038\u104d \u101c\u102d\u102f\u1021\u1015\u103a\u101e\u100a\u1037\u103a \u1021\u1000\u1030\u1021\u100a\u102e\u1000\u102d\u102f \u1016\u1031\u102c\u103a\u1015\u103c\u1015\u102b\u104b",
                    ),
                    Modifier.padding(bottom = 2.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp),
                )
                // The confirmation line is English only, whatever the locale, and shows the case
                // id and status as given.
                confirmedCase?.let { Text("Request ${it.id} received \u00b7 ${it.status}") }
                validationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The reattach button appears only when the caller reports an interrupted upload.
                // Tapping it just forwards to onReattachUpload.
                if (uploadInterrupted) {
                    TextButton(onClick = onReattachUpload) {
                        Text(t("Reattach upload", "\u1016\u102d\u102f\u1004\u103a \u1015\u103c\u1014\u103a\u1010\u103d\u1032\u101b\u1014\u103a"))
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    GrowthSheetFieldLabel(t("Category", "\u1021\u1019\u103b\u102d\u102f\u1038\u1021\u1005\u102c\u1038"), required = true)
                    Box {
                        // The whole row acts as the dropdown trigger. Clicking is disabled while
                        // submitting, so the menu cannot open then.
                        Row(Modifier.fillMaxWidth().heightIn(min = 52.dp).testTag("support-category").meloGlass(RoundedCornerShape(16.dp), MeloGlassKind.Input).border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(16.dp)).clickable(enabled = !submitting, role = Role.Button) { categoryOpen = true }.padding(start = 16.dp, end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A blank category shows the localized prompt. Anything else is passed
                            // through supportCategoryLabel, so an unrecognized value such as
                            // "billing" displays as "Other".
                            Text(state.draft.category.takeIf { it.isNotBlank() }?.let(::supportCategoryLabel) ?: t("Choose a category", "\u1021\u1019\u103b\u102d\u102f\u1038\u1021\u1005\u102c\u1038 \u101b\u103d\u1031\u1038\u1015\u102b"), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp))
                            ChatGlyph("chevron", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        DropdownMenu(expanded = categoryOpen, onDismissRequest = { categoryOpen = false }) {
                            // Choosing an entry emits CategoryChanged and closes the menu. Unlike
                            // the text fields, it does not call onRenderedStateChanged.
                            SUPPORT_CATEGORIES.forEach { category -> DropdownMenuItem(text = { Text(supportCategoryLabel(category)) }, onClick = { onEvent(SupportEvent.CategoryChanged(category)); categoryOpen = false }, modifier = Modifier.heightIn(min = 48.dp)) }
                        }
                    }
                }

                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    GrowthSheetFieldLabel(t("Subject", "\u1021\u1000\u103c\u1031\u102c\u1004\u103a\u1038\u1021\u101b\u102c"), required = true)
                    StudioTextField(
                        value = state.draft.subject,
                        onValueChange = {
                            onEvent(SupportEvent.SubjectChanged(it))
                            onRenderedStateChanged(renderedState.copy(supportDraft = state.draft.copy(subject = it)))
                        },
                        label = t("Subject *", "\u1021\u1000\u103c\u1031\u102c\u1004\u103a\u1038\u1021\u101b\u102c *"),
                        modifier = Modifier.fillMaxWidth().testTag("support-subject"),
                        enabled = !submitting,
                        error = state.fieldErrors[SupportField.Subject],
                    )
                }

                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    GrowthSheetFieldLabel(t("Message", "\u1005\u102c\u101e\u102c\u1038"), required = true)
                    // The message field follows the same two-callback pattern as the subject
                    // field. It also keys the scroll effect through its focus and bring-into-view
                    // modifiers.
                    StudioTextField(
                        value = state.draft.body,
                        onValueChange = {
                            onEvent(SupportEvent.BodyChanged(it))
                            onRenderedStateChanged(renderedState.copy(supportDraft = state.draft.copy(body = it)))
                        },
                        label = t("Message *", "\u1005\u102c\u101e\u102c\u1038 *"),
                        modifier = Modifier.fillMaxWidth().testTag("support-message"),
                        enabled = !submitting,
                        error = state.fieldErrors[SupportField.Body],
                        supportingText = t(
                            "Tell us what happened and what you expected.",
                            "\u1016\u103c\u1005\u103a\u1015\u103b\u1000\u103a\u1001\u1032\u1037\u101e\u100a\u103a\u1014\u103e\u1004\u1037\u103a \u1019\u103b\u103e\u1031\u102c\u103a\u101c\u1004\u1037\u103a\u1011\u102c\u1038\u101e\u100a\u103a\u1000\u102d\u102f \u101b\u1031\u1038\u1015\u102b\u104b",
                        ),
                        minLines = if (imeVisible) 1 else 4,
                        maxLines = if (imeVisible) 2 else 5,
                        fieldModifier = Modifier
                            .heightIn(min = if (imeVisible) 52.dp else 120.dp)
                            .bringIntoViewRequester(bodyVisibility)
                            .onFocusChanged { bodyFocused = it.isFocused },
                    )
                }
            }
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                GrowthSheetSecondary(t("Cancel", "\u1019\u101c\u102f\u1015\u103a\u1010\u1031\u102c\u1037\u1015\u102b"), onClick = onCancel, enabled = !submitting, height = 52.dp, horizontalPadding = 24.dp)
                // Submit is enabled only when nothing is submitting and the category, subject and
                // message are all non-blank. For example, a subject of three spaces counts as
                // blank and keeps the button disabled. The label switches to the submitting text
                // while a request is in flight.
                GrowthSheetPrimary(if (submitting) t("Submitting\u2026", "\u1015\u102d\u102f\u1037\u1014\u1031\u101e\u100a\u103a\u2026") else t("Create support request", "\u1021\u1000\u1030\u1021\u100a\u102e\u1010\u1031\u102c\u1004\u103a\u1038\u1001\u1036\u101b\u1014\u103a"), onSubmit, enabled = !submitting && state.draft.category.isNotBlank() && state.draft.subject.isNotBlank() && state.draft.body.isNotBlank(), modifier = Modifier.weight(1f).testTag("support-submit"), height = 52.dp)
            }
        }
    }
    // In sheet mode, the content is wrapped in SupportModal, which receives onCancel and a flag
    // that is true only while no submission is running.
    if (asSheet) {
        SupportModal(onCancel, !submitting) { content() }
    } else {
        content()
    }
}

/**
 * Maps the five known category keys to fixed English labels, which are not localized. Every other
 * string falls to "Other", so the dropdown entries and the trigger row both show "Other" for any
 * key outside this list.
 */
fun supportCategoryLabel(category: String): String =
    when (category) {
        "account" -> "Account"
        "royalties" -> "Royalties"
        "platform_rates" -> "Platform rates"
        "release" -> "Release"
        "technical" -> "Technical"
        else -> "Other"
    }
