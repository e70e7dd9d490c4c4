/*
 * Draws a locale chip for the auth screens and, while `expanded` is true, a popup listing English
 * and Myanmar. The caller holds the state: it passes `locale` and `expanded` in, and gets three
 * callbacks back. A tap on the chip calls `onOpen`, a back press or outside tap on the popup calls
 * `onDismiss`, and a row tap calls `onLocaleChanged(code)`. A row tap does not close the menu
 * itself. The chip and the menu share `languageGlass`, which stacks a shadow, a clip, an optional
 * backdrop blur, a sheen and an edge ring. The chevron vector is built once, on first use.
 */
package com.garrimex.mobile.feature.auth

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.garrimex.mobile.core.ui.LocalMeloGlassBackdrop
import com.garrimex.mobile.feature.companion.AccountGlyphs

import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

// Language picker: a 48dp glass chip with globe, locale label and chevron
// that opens a 200dp popup menu with the two locales.
@Composable
fun AuthLanguagePicker(
    locale: String,
    expanded: Boolean,
    reduceMotion: Boolean,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
    onLocaleChanged: (String) -> Unit,
) {
    // Chevron turns 180° on expand; `reduceMotion` makes the turn instant.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(durationMillis = if (reduceMotion) 0 else 300),
        label = "Language menu",
    )

    // Popup placement: 10dp gap and 12dp inset, converted to pixels.
    val density = LocalDensity.current
    // Keyed on density, so the pixel values are recomputed only when density changes. At density
    // 2.0 the gap becomes 20px and the inset 24px, and `roundToPx` rounds any fractional result.
    val menuPositionProvider = remember(density) {
        val gapPx = with(density) { 10.dp.roundToPx() }
        val endInsetPx = with(density) { 12.dp.roundToPx() }
        LanguageMenuPosition(gapPx, endInsetPx)
    }

    // The popup is a child of this outer Box, so it is positioned against the Box's bounds rather
    // than against the chip's inner Row.
    Box(contentAlignment = Alignment.TopStart) {
        // The 48dp box is the touch target around the 44dp glass pill. Click handling and
        // semantics sit here, so taps on the 2dp margin above and below the glass still open the
        // menu.
        Box(
            modifier = Modifier
                .height(48.dp)
                .testTag("auth-language")
                .semantics {
                    // Any locale value other than "my" is announced as English, which matches the
                    // fallback used for the visible label.
                    contentDescription =
                        if (locale == "my") "ဘာသာစကား: မြန်မာ" else "Language: English"
                }
                .clickable(role = Role.Button, onClick = onOpen),
            contentAlignment = Alignment.Center,
        ) {
            // `languageGlass` comes before `padding`, so the glass covers the 15dp side padding
            // and the content sits inside it. Swapping the order would shrink the glass to the
            // bare content.
            val glassModifier = Modifier
                .height(44.dp)
                .languageGlass(CircleShape)
                .padding(horizontal = 15.dp)
            // Globe, label and chevron are laid out in a row with a 6dp gap between them.
            Row(
                modifier = glassModifier,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decorative only: the outer box's `contentDescription` already states the
                // language, so this icon passes null.
                Icon(
                    imageVector = AccountGlyphs.globe,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.White,
                )
                // `lineHeight = 1.em` makes the line box equal to the 13sp font size.
                Text(
                    // Myanmar locale shows "မြန်မာ"; English shows "EN"
                    text = if (locale == "my") "မြန်မာ" else "EN",
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 1.em,
                    ),
                )
                // Hidden from a11y; rotated 180° while the menu is open.
                Icon(
                    imageVector = LanguageChevron,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp).rotate(chevronRotation),
                    tint = Color.White,
                )
            }
        }

        // The Popup exists only while `expanded` is true, so the caller closes it by flipping that
        // flag. With `focusable = true`, back presses and outside taps go to `onDismissRequest`.
        if (expanded) {
            Popup(
                popupPositionProvider = menuPositionProvider,
                onDismissRequest = onDismiss,
                properties = PopupProperties(focusable = true),
            ) {
                // Order matters here. Glass comes before `verticalScroll`, so the surface stays
                // fixed while the content scrolls. Padding comes after, so the 7dp inset scrolls
                // with the rows. The content scrolls only once it grows past the 320dp cap.
                val menuGlassModifier = Modifier
                    .width(200.dp)
                    .heightIn(max = 320.dp)
                    .languageGlass(RoundedCornerShape(20.dp), menu = true)
                    .verticalScroll(rememberScrollState()) // Enable vertical scroll
                    .padding(7.dp) // Inner padding: 7dp top-bottom, 7dp left-right
                    .selectableGroup()
                    .testTag("auth-language-menu")
                // The rows stack from the top, left-aligned inside the menu.
                Column(
                    modifier = menuGlassModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // One row per locale code and label.
                    listOf("en" to "English", "my" to "မြန်မာ").forEach { (code, label) ->
                        val isSelected = locale == code
                        // The clip comes before the tint and `selectable`, so the highlight and
                        // the ripple both follow the 14dp corners. The padding comes last, so the
                        // whole padded row is clickable. A row stays clickable even when already
                        // selected, and tapping it calls `onLocaleChanged` again with the same
                        // code.
                        val rowModifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .then(
                                if (isSelected) {
                                    Modifier
                                        // Selected-row tint (white 0.2 -> 0.06) plus a 1dp
                                        // white-0.4 line along the top edge, centred half a
                                        // stroke below it.
                                        .background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.2f),Color.White.copy(alpha = 0.06f)))) // 20 -> 6
                                        .drawWithContent {
                                            // Content is drawn first, so the top line paints over
                                            // the row's text and background.
                                            drawContent()
                                            // `bw` is 1dp in pixels. At density 3, `bw` is 3px and
                                            // `y` is 1.5px, so the stroke covers 0..3px and stays
                                            // inside the row.
                                            val bw = 1.dp.toPx()
                                            val y = bw / 2f
                                            drawLine(
                                                color = Color.White.copy(alpha = 0.4f),
                                                start = Offset(0f, y),
                                                end = Offset(size.width, y),
                                                strokeWidth = bw,
                                            )
                                        }
                                } else Modifier
                            )
                            .selectable(
                                selected = isSelected,
                                role = Role.Button,
                                onClick = { onLocaleChanged(code) },
                            )
                            .padding(horizontal = 12.dp, vertical = 10.dp) // 10dp vertical padding
                        // Myanmar labels get a taller line height (1.7em vs 1.4em).
                        val labelLineHeight = if (code == "my") 1.7.em else 1.4.em
                        // Each row stacks a 15sp label over a 12sp caption, and both share the
                        // per-locale line height.
                        Column(
                            modifier = rowModifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The label uses the default text colour, while the caption below uses
                            // `onSurfaceVariant`.
                            Text(
                                text = label,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontSize = 15.sp,
                                    lineHeight = labelLineHeight,
                                ),
                            )
                            // The caption is fixed per code: "Default" for en and "Myanmar" for
                            // my.
                            Text(
                                text = if (code == "en") "Default" else "Myanmar",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall.copy(
                                    fontSize = 12.sp,
                                    lineHeight = labelLineHeight,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

// Glass surface: drop shadow, clip, backdrop blur when a backdrop is
// provided, sheen fill and a gradient edge ring. `menu` adds a dark tint
// under the sheen.
@Composable
private fun Modifier.languageGlass(
    shape: Shape,
    menu: Boolean = false,
): Modifier {
    // When no backdrop state is provided, the blur step is skipped and only the shadow, sheen and
    // ring are drawn.
    val haze = LocalMeloGlassBackdrop.current
    return this
        // Shape-aware drop shadow.
        .dropShadow(
            shape,
            Shadow(
                radius = 30.dp,
                color = Color.Black.copy(alpha = 0.35f),
                offset = DpOffset(0.dp, 10.dp),
            ),
        )
        .clip(shape)
        .then(
            if (haze != null) {
                // The backdrop is blurred with an 18dp radius over a dark base, with a transparent
                // tint and no noise. `fallbackTint` supplies a flat colour where the library
                // cannot blur.
                Modifier.hazeEffect(
                    state = haze,
                    style = HazeStyle(
                        backgroundColor = Color(0xFF0D0D10),
                        tints = listOf(HazeTint(Color.Transparent)),
                        blurRadius = 18.dp,
                        noiseFactor = 0f,
                        fallbackTint = HazeTint(Color(0xFF17181E)),
                    ),
                )
            } else {
                // An empty Modifier keeps the chain unchanged when there is no backdrop.
                Modifier
            }
        )
        .drawWithCache {
            // Diagonal sheen across the surface.
            val centre = Offset(size.width / 2f, size.height / 2f)
            // The gradient runs at 45° through the centre, from centre − (r, r) to centre + (r,
            // r). For a 100×44 chip, r is 36 and the centre is (50, 22), so the gradient runs from
            // (14, −14) to (86, 58).
            val radius = (size.width + size.height) * 0.25f
            val sheen = Brush.linearGradient(
                0f to Color.White.copy(alpha = 0.14f),
                0.45f to Color.White.copy(alpha = 0.04f),
                1f to Color.White.copy(alpha = 0.08f),
                start = centre - Offset(radius, radius),
                end = centre + Offset(radius, radius),
            )

            // Edge ring: outline inset by the stroke width so the stroke stays inside.
            val strokeWidthPx = 1.dp.toPx()
            // `coerceAtLeast(0f)` keeps the size non-negative when a side is smaller than one
            // stroke width.
            val outlineSize = Size(
                (size.width - strokeWidthPx).coerceAtLeast(0f),
                (size.height - strokeWidthPx).coerceAtLeast(0f),
            )
            // The outline is built inside `drawWithCache`, so it is rebuilt only when the cache is
            // invalidated, such as on a size change, not on every frame.
            val outlineShape = shape.createOutline(outlineSize, layoutDirection, this)

            // Brighter at the top, fainter at the bottom.
            val metallicBrush = Brush.verticalGradient(
                0.0f to Color.White.copy(alpha = 0.45f),
                0.08f to Color.White.copy(alpha = 0.18f),
                0.92f to Color.White.copy(alpha = 0.18f),
                1.0f to Color.White.copy(alpha = 0.06f)
            )
            // Draw order is: optional menu tint, sheen, then content, then the ring on top, so the
            // ring is never covered by child content.
            onDrawWithContent {
                if (menu) {
                    // This darkening layer only appears on the menu. It sits under the sheen and
                    // the rows, giving the list a darker base than the chip.
                    drawRect(color = Color(0xFF0E0E12).copy(alpha = 0.5f))
                }
                drawRect(brush = sheen)
                drawContent()

                // The half-stroke shift centres the stroke on the shrunken outline. With 1dp at
                // density 2, the stroke is 2px, the outline is 2px smaller and shifted 1px, so the
                // stroke spans 0..width exactly.
                translate(left = strokeWidthPx / 2f, top = strokeWidthPx / 2f) {
                    drawOutline(
                        outline = outlineShape,
                        brush = metallicBrush,
                        style = Stroke(width = strokeWidthPx),
                    )
                }
            }
        }
}

// Stroked down chevron on a 24x24 viewport.
private val LanguageChevron: ImageVector by lazy {
    // Built once, on first access. The path is stroked in black, but `Icon` applies its `tint` as
    // a colour filter, so the chevron shows white in the chip.
    ImageVector.Builder(
        name = "LanguageChevron", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f,
    ).addPath(
        pathData = PathParser().parsePathString("M6 9l6 6 6-6").toNodes(),
        stroke = SolidColor(Color.Black), strokeLineWidth = 1.8f,
        strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
    ).build()
}
