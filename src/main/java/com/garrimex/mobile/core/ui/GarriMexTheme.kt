/*
 * Builds the app's single dark Material 3 theme from three parts: a fixed color scheme mapped from
 * DarkStudioPalette, a typography set generated from one font family, and corner shapes taken from
 * the studio spec. GarriMexTheme installs all three through MaterialTheme and then sets the
 * default content color to the scheme's onBackground, so text and icons with no explicit color
 * contrast with the background. The extended-colors local sits beside the theme and draws its
 * defaults from the same palette, so reading it with no provider still matches the scheme.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * GarriMexTheme provides none, so these defaults apply unless a nested provider overrides them.
 * Being static, a newly provided value recomposes the whole subtree, not only its readers.
 */
val LocalGarriMexExtendedColors: ProvidableCompositionLocal<GarriMexExtendedColors> = staticCompositionLocalOf {
    // These reuse scheme entries: success is also the tertiary color, and workSurface with
    // onWorkSurface equals surfaceContainer with onSecondaryContainer.
    GarriMexExtendedColors(
        success = DarkStudioPalette.success,
        warning = DarkStudioPalette.warning,
        workSurface = DarkStudioPalette.raisedSurface,
        onWorkSurface = DarkStudioPalette.primaryText,
    )
}

/**
 * Several slots share one palette entry: surfaceVariant, surfaceBright, surfaceContainerHigh and
 * surfaceContainerHighest all use actionSurface, and outline equals outlineVariant. The two
 * container colors are their accent at low alpha (0.12 for primary, 0.13 for error), so they tint
 * whatever is drawn beneath them instead of covering it.
 */
val DarkStudioColors: ColorScheme = darkColorScheme(
    primary = DarkStudioPalette.primaryAction,
    onPrimary = DarkStudioPalette.onPrimaryAction,
    primaryContainer = DarkStudioPalette.primaryAction.copy(alpha = 0.12f),
    onPrimaryContainer = DarkStudioPalette.primaryAction,
    secondary = DarkStudioPalette.supportiveAccent,
    onSecondary = DarkStudioPalette.onPrimaryAction,
    secondaryContainer = DarkStudioPalette.raisedSurface,
    onSecondaryContainer = DarkStudioPalette.primaryText,
    tertiary = DarkStudioPalette.success,
    onTertiary = DarkStudioPalette.onPrimaryAction,
    background = DarkStudioPalette.background,
    onBackground = DarkStudioPalette.primaryText,
    surface = DarkStudioPalette.quietSurface,
    onSurface = DarkStudioPalette.primaryText,
    surfaceVariant = DarkStudioPalette.actionSurface,
    onSurfaceVariant = DarkStudioPalette.secondaryText,
    surfaceDim = DarkStudioPalette.background,
    surfaceBright = DarkStudioPalette.actionSurface,
    surfaceContainerLowest = DarkStudioPalette.background,
    surfaceContainerLow = DarkStudioPalette.quietSurface,
    surfaceContainer = DarkStudioPalette.raisedSurface,
    surfaceContainerHigh = DarkStudioPalette.actionSurface,
    surfaceContainerHighest = DarkStudioPalette.actionSurface,
    outline = DarkStudioPalette.divider,
    outlineVariant = DarkStudioPalette.divider,
    error = DarkStudioPalette.error,
    onError = DarkStudioPalette.onPrimaryAction,
    errorContainer = DarkStudioPalette.error.copy(alpha = 0.13f),
    onErrorContainer = DarkStudioPalette.error,
)

/**
 * Uses a fixed sp line height for display and headline sizes. The "tnum" feature turns on tabular
 * figures, so every digit takes the same width and columns of numbers line up.
 */
private fun calmStudioStyle(
    family: FontFamily,
    size: Int,
    lineHeight: Int,
    weight: FontWeight = FontWeight.Normal,
) = TextStyle(
    fontFamily = family,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = lineHeight.sp,
    fontFeatureSettings = "tnum",
)

// Proportional, untrimmed line height relative to the font size.
private fun calmStudioBody(
    family: FontFamily,
    size: Int,
    weight: FontWeight = FontWeight.Normal,
) = TextStyle(
    fontFamily = family,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = 1.4.em,
    lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Proportional, LineHeightStyle.Trim.None),
    fontFeatureSettings = "tnum",
)

/**
 * All three display slots get one identical style, as do headlineLarge and headlineMedium, and
 * bodyLarge and bodyMedium. Title, body and label styles use a 1.4em line height, so 15sp text
 * gets 21sp. titleLarge also tightens letter spacing by 0.01em, which is about 0.2sp at 20sp.
 */
fun calmStudioTypography(fontFamily: FontFamily): Typography = Typography(
    displayLarge = calmStudioStyle(fontFamily, 34, 50, FontWeight.Bold),
    displayMedium = calmStudioStyle(fontFamily, 34, 50, FontWeight.Bold),
    displaySmall = calmStudioStyle(fontFamily, 34, 50, FontWeight.Bold),
    headlineLarge = calmStudioStyle(fontFamily, 28, 40, FontWeight.SemiBold),
    headlineMedium = calmStudioStyle(fontFamily, 28, 40, FontWeight.SemiBold),
    headlineSmall = calmStudioStyle(fontFamily, 22, 34, FontWeight.SemiBold),
    titleLarge = calmStudioBody(fontFamily, 20, FontWeight.Bold).copy(letterSpacing = (-0.01f).em),
    titleMedium = calmStudioBody(fontFamily, 17, FontWeight.SemiBold),
    titleSmall = calmStudioBody(fontFamily, 15, FontWeight.SemiBold),
    bodyLarge = calmStudioBody(fontFamily, 15),
    bodyMedium = calmStudioBody(fontFamily, 15),
    bodySmall = calmStudioBody(fontFamily, 13),
    labelLarge = calmStudioBody(fontFamily, 15, FontWeight.SemiBold),
    labelMedium = calmStudioBody(fontFamily, 13),
    labelSmall = calmStudioBody(fontFamily, 12),
)

/**
 * Binds the typography to GarriMexFontFamilies.walone; the non-composable overload builds the same
 * set for any other family.
 */
@Composable
fun calmStudioTypography(): Typography = calmStudioTypography(GarriMexFontFamilies.walone)

/**
 * Gives the same result as calmStudioTypography(); GarriMexTheme calls this one.
 */
@Composable
fun darkStudioTypography(): Typography = calmStudioTypography()

@Composable
fun GarriMexTheme(
    content: @Composable () -> Unit,
) {
    // small and medium take the control and panel radii and large takes the sheet radius.
    // extraSmall and extraLarge keep Material's defaults.
    MaterialTheme(
        colorScheme = DarkStudioColors,
        typography = darkStudioTypography(),
        shapes = Shapes(
            small = RoundedCornerShape(StudioPrimitiveSpec.controlRadius),
            medium = RoundedCornerShape(StudioPrimitiveSpec.panelRadius),
            large = RoundedCornerShape(GarriMexRadii.sheet),
        ),
    ) {
        // This runs inside MaterialTheme, so MaterialTheme.colorScheme already resolves to
        // DarkStudioColors here.
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colorScheme.onBackground,
            content = content,
        )
    }
}
