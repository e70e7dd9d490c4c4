/*
 * Shows either a chooser between the terms and privacy documents or a reader for one loaded
 * document, depending on AccountCenterState. NativeLegalScreen picks a branch from legalKind,
 * legalLoading, legalFailed and whether legal is present. The reader branch splits the body text
 * with legalDocumentBlocks and draws the heading and paragraph blocks inside LegalPanel. Back,
 * open and retry actions go to caller callbacks, and the screen holds no state of its own beyond
 * the scroll position and the remembered block list.
 */
package com.garrimex.mobile.feature.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloGlassSurface
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioNavigationChevron
import com.garrimex.mobile.core.ui.studioBottomClearance
import com.garrimex.mobile.feature.companion.AccountGlyphs

@Composable
fun NativeLegalScreen(
    state: AccountCenterState,
    appVersion: String,
    onBack: () -> Unit,
    onOpen: (LegalKind) -> Unit,
    onRetry: () -> Unit,
) {
    val strings = LocalMeloStrings.current
    val legal = state.legal
    // The title prefers the loaded document's own title. Otherwise it uses a localized label from
    // legalKind, where null means the combined chooser title.
    val title = legal?.title ?: strings.get(
        when (state.legalKind) { LegalKind.Terms -> MeloText.Terms; LegalKind.Privacy -> MeloText.Privacy; null -> MeloText.TermsPrivacy }
    )
    // The widthIn cap keeps the content at most 840dp wide on large screens.
    Column(Modifier.fillMaxSize().widthIn(max = 840.dp)) {
        Box(Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 20.dp), contentAlignment = Alignment.Center) {
            StudioBackButton(onBack, Modifier.align(Alignment.CenterStart))
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).studioBottomClearance().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The order of these checks matters. A null legalKind always shows the chooser, even
            // if a document is loaded. Loading and failure replace the content only while legal is
            // null.
            if (state.legalKind == null) {
                LegalPanel {
                    Column {
                        LegalRow(strings.get(MeloText.Terms), AccountGlyphs.info) { onOpen(LegalKind.Terms) }
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        LegalRow(strings.get(MeloText.Privacy), AccountGlyphs.shield) { onOpen(LegalKind.Privacy) }
                    }
                }
                // A blank version string hides the footer line entirely.
                if (appVersion.isNotBlank()) {
                    Text(
                        "Melo For Artists $appVersion",
                        Modifier.align(Alignment.CenterHorizontally),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else if (state.legalLoading && legal == null) {
                LegalReaderSkeleton()
            } else if (state.legalFailed && legal == null) {
                Text(strings.get(MeloText.Unavailable))
                TextButton(onRetry) { Text(strings.get(MeloText.Retry)) }
            } else if (legal != null) {
                // A failure while a document is already loaded, such as a failed refresh, keeps
                // the old text visible and shows the error and retry controls above it.
                if (state.legalFailed) {
                    Text(strings.get(MeloText.Unavailable), color = MaterialTheme.colorScheme.error)
                    TextButton(onRetry) { Text(strings.get(MeloText.Retry)) }
                }
                legal.effectiveOn?.let { Text(strings.date(it), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                // Only the "my" locale gets the translated label; every other locale shows the
                // English word.
                Text(
                    "${if (strings.locale == "my") "ဗားရှင်း" else "Version"} ${legal.version}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Keying remember on the body means parsing reruns only when the text changes, not
                // on every recomposition.
                val blocks = remember(legal.body) { legalDocumentBlocks(legal.body) }
                LegalPanel {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        blocks.forEachIndexed { index, block ->
                            if (block.heading) {
                                // A divider comes before each heading except one at index 0, so
                                // the panel never opens with a rule.
                                if (index > 0) HorizontalDivider(Modifier.padding(top = 8.dp, bottom = 8.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                                // The heading semantics let accessibility services jump between
                                // sections.
                                Text(block.text, Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
                            } else {
                                Text(
                                    block.text,
                                    Modifier.padding(bottom = 8.dp),
                                    color = DarkStudioPalette.documentText,
                                    style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 1.55.em),
                                )
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

// Splits the body into "## " heading blocks and paragraph blocks separated by blank lines.
internal fun legalDocumentBlocks(body: String): List<LegalDocumentBlock> {
    // Consecutive non-blank lines collect in prose until a heading or a blank line closes the
    // paragraph.
    val result = mutableListOf<LegalDocumentBlock>()
    val prose = mutableListOf<String>()
    // Nothing is emitted while prose is empty, so runs of blank lines or a heading right after a
    // blank line create no empty blocks. For example, "## A\nx\ny\n\n\nz" gives heading "A",
    // paragraph "x\ny" and paragraph "z".
    fun flush() {
        if (prose.isNotEmpty()) {
            result += LegalDocumentBlock(prose.joinToString("\n"))
            prose.clear()
        }
    }
    body.lines().forEach { line ->
        val match = Regex("^##[ \\t]+(.+)$").matchEntire(line)
        when {
            match != null -> { flush(); result += LegalDocumentBlock(match.groupValues[1], true) }
            line.isBlank() -> flush()
            else -> prose += line
        }
    }
    // The final flush emits the last paragraph when the body does not end in a blank line. An
    // empty body yields a single blank line and therefore an empty list.
    flush()
    return result
}

@Composable
private fun LegalPanel(content: @Composable () -> Unit) = MeloGlassSurface(Modifier.fillMaxWidth()) { Box { content() } }

@Composable
private fun LegalRow(label: String, glyph: ImageVector, onClick: () -> Unit) {
    // Because clickable comes before padding, the whole 64dp-minimum row, padding included, is the
    // touch target, and Role.Button tells accessibility services it acts as a button.
    Row(Modifier.fillMaxWidth().heightIn(min = 64.dp).clickable(role = Role.Button, onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(Modifier.size(38.dp), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)) {
            Box(contentAlignment = Alignment.Center) {
                // The null content description marks the glyph as decorative, since the label text
                // already names the row.
                Icon(glyph, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
            }
        }
        Spacer(Modifier.width(12.dp))
        // The weight pushes the chevron to the trailing edge whatever the label length.
        Text(label, Modifier.weight(1f))
        StudioNavigationChevron()
    }
}
