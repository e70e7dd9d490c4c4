/*
 * Lays out the app's top-level frame around a screen's content, choosing a floating bottom bar, an
 * icon rail or a wide sidebar from the current window width. StudioAppShell measures the available
 * width with BoxWithConstraints and maps it to a StudioNavigationLayout through
 * studioNavigationLayout. It passes that layout to the content lambda and to its choice of
 * navigation. One remembered HazeState is shared: the content column is its source, the bottom bar
 * blurs it as a backdrop, and content receives it through LocalMeloSheetBackdrop. The soft
 * keyboard height decides both whether the bottom bar appears and how much bottom inset content is
 * told to leave. The plain functions at the end hold the width and inset rules and need no
 * composition to run.
 */
package com.garrimex.mobile.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloSheetBackdrop
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.LocalStudioContentBottomInset
import com.garrimex.mobile.core.ui.MeloArtworkKind
import com.garrimex.mobile.core.ui.MeloArtworkPlaceholder
import com.garrimex.mobile.core.ui.MeloBrandMark
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.core.ui.isAndroidGestureNavigation
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.meloGoldReflection
import com.garrimex.mobile.feature.companion.NotificationGlyphs

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/**
 * Window width in dp for descendants of the shell. StudioAppShell always provides the measured
 * width, so the default of 430 is only seen by code composed outside a shell.
 */
internal val LocalStudioWindowWidthDp =
    staticCompositionLocalOf { 430 }

/**
 * Root frame for every top-level screen. Layout is derived on each recomposition from the measured
 * width, so rotating or resizing the window switches between bottom bar, rail and sidebar without
 * extra state. Selection is fully hoisted: the shell only reports clicks through the callbacks and
 * highlights what the caller marks as selected. showNavigation hides every navigation surface.
 * showCompactNavigation only suppresses the bottom bar and does not affect the rail or sidebar.
 */
@Composable
internal fun StudioAppShell(
    selected: StudioTopLevelDestination,
    creatorName: String,
    onDestinationSelected: (StudioTopLevelDestination) -> Unit,
    onNotifications: () -> Unit,
    onProfile: () -> Unit,
    modifier: Modifier = Modifier,
    onPromotion: () -> Unit = {},
    onSupport: () -> Unit = {},
    showNavigation: Boolean = true,
    showCompactNavigation: Boolean = true,
    promotionSelected: Boolean = false,
    supportSelected: Boolean = false,
    forceIconRail: Boolean = false,
    hasUnreadNotifications: Boolean = false,
    topBarState: StudioTopBarState? = null,
    content: @Composable (StudioNavigationLayout) -> Unit,
) {
    // Remembered once so the blur source and its consumers keep referring to the same state across
    // recompositions.
    val hazeState = remember { HazeState() }
    // System navigation bar height as a Dp. This is added to the content's bottom inset, while the
    // bottom bar handles the same inset itself through windowInsetsPadding.
    val navigationBottomInset = WindowInsets.navigationBars
        .asPaddingValues()
        .calculateBottomPadding()
    // Gap between the floating bar and the system bar. It differs between gesture navigation and
    // button navigation, and the same value is used both to pad the bar and to compute the content
    // inset, so the two stay in step.
    val topLevelNavigationBottomInset =
        if (isAndroidGestureNavigation()) {
            StudioPrimitiveSpec.bottomNavigationGestureBottomInset
        } else {
            StudioPrimitiveSpec.bottomNavigationBottomInset
        }

    Surface(
        modifier = modifier.fillMaxSize(),
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onBackground,
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Truncates the fractional dp width, so 599.9 dp becomes 599 and still counts as
            // Compact.
            val windowWidthDp = maxWidth.value.toInt()
            val layout = studioNavigationLayout(windowWidthDp)
            // Keyboard height in pixels. Only the comparison with zero is used, so density does
            // not affect the outcome.
            val imeHeightPx = WindowInsets.ime.getBottom(LocalDensity.current)
            // The bar is shown only in Compact layout, only when both navigation flags are true
            // and only while no keyboard is visible, so it never floats above the keyboard.
            val showBottomNavigation =
                layout == StudioNavigationLayout.Compact &&
                    studioShouldShowBottomNavigation(
                        showNavigation && showCompactNavigation,
                        imeHeightPx = imeHeightPx,
                    )

            Row(
                Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Medium and Expanded layouts get a side surface in place of the bottom bar.
                // Medium always gets the narrow rail, because expanded below is true only for
                // Expanded.
                if (showNavigation && layout != StudioNavigationLayout.Compact) {
                    StudioSideNavigation(
                        selected = selected,
                        creatorName = creatorName,
                        onSelect = onDestinationSelected,
                        onPromotion = onPromotion,
                        onSupport = onSupport,
                        expanded = layout == StudioNavigationLayout.Expanded && !forceIconRail,
                        promotionSelected = promotionSelected,
                        supportSelected = supportSelected,
                    )
                }

                // Takes whatever width the side surface leaves. TopCenter alignment centres the
                // content column once it reaches its 1100 dp cap on wide windows.
                Box(
                    Modifier.weight(1f).fillMaxSize(),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // Marking the column as the haze source lets the bottom bar, drawn later in
                    // the same Box, blur whatever content scrolls beneath it.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 1100.dp)
                            .fillMaxSize()
                            .hazeSource(hazeState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // An optional detail top bar sits above the content and takes its height
                        // from the column before the weighted content box gets the rest.
                        topBarState?.let { StudioDetailTopBar(it) }
                        Box(
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Bottom inset for content: zero while the keyboard is open, since the
                            // bar is hidden. With the bar shown it is the system inset plus the
                            // floating gap plus the bar height. Otherwise it is just the system
                            // navigation inset. For example, with a 24 dp system inset, a 12 dp
                            // gap and a 64 dp bar, content is asked to leave 100 dp.
                            CompositionLocalProvider(
                                LocalMeloSheetBackdrop provides hazeState,
                                LocalStudioWindowWidthDp provides windowWidthDp,
                                LocalStudioContentBottomInset provides
                                    if (imeHeightPx > 0) {
                                        0.dp
                                    } else if (showBottomNavigation) {
                                        studioContentBottomPadding(
                                            navigationInset = navigationBottomInset,
                                            floatingInset = topLevelNavigationBottomInset,
                                        )
                                    } else {
                                        navigationBottomInset
                                    },
                            ) {
                                content(layout)
                            }
                        }
                    }

                    // Composed after the column so it is drawn on top of the content, pinned to
                    // the bottom centre of the content area rather than the whole window.
                    if (showBottomNavigation) {
                        StudioBottomNavigation(
                            destination = selected,
                            onDestinationSelected = onDestinationSelected,
                            modifier = Modifier.align(Alignment.BottomCenter),
                            state = hazeState,
                            bottomInset = topLevelNavigationBottomInset,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Width breakpoints in dp: 599 gives Compact, 600 and 839 give Medium, and 840 or more gives
 * Expanded.
 */
internal fun studioNavigationLayout(widthDp: Int): StudioNavigationLayout =
    when {
        widthDp < 600 -> StudioNavigationLayout.Compact
        widthDp < 840 -> StudioNavigationLayout.Medium
        else -> StudioNavigationLayout.Expanded
    }

/**
 * Sidebar (expanded) or icon rail (collapsed) shown for Medium and Expanded layouts. The sidebar
 * adds a brand row, a creator card, a Promotion entry and a pinned Support button that the rail
 * lacks.
 */
@Composable
private fun StudioSideNavigation(
    selected: StudioTopLevelDestination,
    creatorName: String,
    onSelect: (StudioTopLevelDestination) -> Unit,
    onPromotion: () -> Unit,
    onSupport: () -> Unit,
    expanded: Boolean,
    promotionSelected: Boolean,
    supportSelected: Boolean,
) {
    val strings = LocalMeloStrings.current
    // Attached only to whichever scrolling button is currently highlighted, either a destination
    // or Promotion, so one request scrolls that item into view.
    val selectedItemVisibilityRequester = remember { BringIntoViewRequester() }
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    // Reruns whenever the selection, mode or keyboard height changes. It waits one frame so the
    // requester modifier attached in this composition is laid out before bringIntoView runs. It is
    // skipped for Support, which sits outside the scrolling column, and in rail mode, where no
    // item carries the requester.
    LaunchedEffect(selected, promotionSelected, supportSelected, expanded, imeBottom) {
        if (expanded && !supportSelected) {
            withFrameNanos { }
            selectedItemVisibilityRequester.bringIntoView()
        }
    }
    // The sidebar is 240 dp and the rail 84 dp wide. The test tag distinguishes the two modes in
    // UI tests.
    Surface(
        modifier = Modifier
            .width(if (expanded) 240.dp else 84.dp)
            .fillMaxSize()
            .padding(8.dp)
            .testTag(if (expanded) "melo-sidebar" else "melo-rail"),
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .meloGlass(RoundedCornerShape(24.dp), kind = MeloGlassKind.Navigation)
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Bottom),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The weighted, scrollable column takes all height except what the Support button
            // needs, so Support stays pinned at the bottom while the list scrolls.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(if (expanded) 12.dp else 2.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                if (expanded) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        MeloBrandMark(Modifier.size(32.dp))
                        Text("Melo For Artists", style = MaterialTheme.typography.titleMedium)
                    }
                    Row(
                        Modifier.fillMaxWidth()
                            .meloGlass(RoundedCornerShape(18.dp), kind = MeloGlassKind.Control)
                            .padding(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        MeloArtworkPlaceholder(MeloArtworkKind.Artist, Modifier.size(36.dp).clip(CircleShape))
                        Text(
                            creatorName,
                            Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                    }
                }
                // Items follow the enum's declaration order, the same order the bottom bar uses.
                StudioTopLevelDestination.entries.forEach { destination ->
                    val label = destination.localized(strings)
                    // A destination is highlighted only while neither Promotion nor Support is
                    // selected, so at most one sidebar entry looks selected.
                    val isSelected = selected == destination && !promotionSelected && !supportSelected
                    if (expanded) {
                        TextButton(
                            onClick = { onSelect(destination) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .then(
                                    if (isSelected) {
                                        Modifier.bringIntoViewRequester(selectedItemVisibilityRequester)
                                    } else {
                                        Modifier
                                    },
                                )
                                .then(
                                    if (isSelected) {
                                        Modifier
                                            .background(DarkStudioPalette.goldGradient, RoundedCornerShape(24.dp))
                                            .meloGoldReflection(RoundedCornerShape(24.dp))
                                    } else {
                                        Modifier
                                    },
                                )
                                .semantics {
                                    this.selected = isSelected
                                    val suffix = if (strings.locale == "my") " တက်ဘ်" else " tab"
                                    contentDescription = "$label$suffix"
                                },
                        ) {
                            val contentColor = if (isSelected) {
                                MaterialTheme.colorScheme.onPrimary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                            StudioNavigationGlyph(
                                destination = destination,
                                color = contentColor,
                            )
                            // The visible text for the Studio destination is fixed as "Pro
                            // Studio", while its content description still uses the localized
                            // label.
                            Text(
                                if (destination == StudioTopLevelDestination.Studio) "Pro Studio" else label,
                                Modifier.weight(1f).padding(start = 12.dp),
                                color = contentColor,
                            )
                        }
                    } else {
                        // Rail mode reuses the bottom-bar item, so the rail shows icons only and
                        // carries no scroll requester.
                        StudioNavigationItem(destination, isSelected, { onSelect(destination) }, Modifier.fillMaxWidth())
                    }
                    // Promotion is not an enum destination. It is inserted directly after Releases
                    // and only in the expanded sidebar, so the rail offers no Promotion entry.
                    if (expanded && destination == StudioTopLevelDestination.Releases) {
                        TextButton(
                            onClick = onPromotion,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .then(
                                    if (promotionSelected) {
                                        Modifier.bringIntoViewRequester(
                                            selectedItemVisibilityRequester,
                                        )
                                    } else {
                                        Modifier
                                    },
                                )
                                .then(
                                    if (promotionSelected) {
                                        Modifier
                                            .background(DarkStudioPalette.goldGradient, RoundedCornerShape(24.dp))
                                            .meloGoldReflection(RoundedCornerShape(24.dp))
                                    } else {
                                        Modifier
                                    },
                                )
                                .semantics {
                                    this.selected = promotionSelected
                                    role = Role.Tab
                                    // Uses a fixed description for the "my" locale and "Promotion
                                    // tab" otherwise, independent of the visible label from
                                    // MeloText.Promotion.
                                    contentDescription = if (strings.locale == "my") {
                                        "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u103c\u103e\u1004\u1037\u103a\u1010\u1004\u103a\u1019\u103e\u102f \u1010\u1000\u103a\u1018\u103a"
                                    } else {
                                        "Promotion tab"
                                    }
                                },
                        ) {
                            val contentColor = if (promotionSelected) {
                                MaterialTheme.colorScheme.onPrimary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                            Icon(
                                imageVector = NotificationGlyphs.megaphone,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = contentColor,
                            )
                            Text(
                                strings.get(MeloText.Promotion),
                                Modifier.weight(1f).padding(start = 12.dp),
                                color = contentColor,
                            )
                        }
                    }
                }
            }
            // Rendered outside the scrolling column, so it is always visible at the bottom of the
            // sidebar and never needs bringIntoView.
            if (expanded) {
                TextButton(
                    onClick = onSupport,
                    modifier = Modifier
                        .padding(12.dp)
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .then(
                            if (supportSelected) {
                                Modifier
                                    .background(DarkStudioPalette.goldGradient, RoundedCornerShape(24.dp))
                                    .meloGoldReflection(RoundedCornerShape(24.dp))
                            } else {
                                Modifier
                            },
                        )
                        .semantics {
                            this.selected = supportSelected
                        },
                ) {
                    val contentColor = if (supportSelected) {
                        MaterialTheme.colorScheme.onPrimary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    Text(strings.get(MeloText.Support), color = contentColor)
                }
            }
        }
    }
}

/**
 * Transparent top app bar built from a StudioTopBarState: a one-line ellipsized title, a back
 * button only when canNavigateBack is true, and one text button per trailing action.
 */
@Composable
private fun StudioDetailTopBar(state: StudioTopBarState) {
    val strings = LocalMeloStrings.current
    val spec = StudioPrimitiveSpec
    TopAppBar(
        title = {
            Text(
                text = state.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
        navigationIcon = {
            if (state.canNavigateBack) {
                StudioBackButton(
                    onBack = state.onBack,
                    modifier = Modifier.testTag("studio-top-bar-back"),
                )
            }
        },
        actions = {
            state.trailingActions.forEach { action ->
                TextButton(
                    onClick = action.onClick,
                    modifier = Modifier
                        .heightIn(min = spec.minimumTouchTarget)
                        .widthIn(min = spec.minimumTouchTarget),
                ) {
                    Text(
                        text = action.label,
                        maxLines = 1,
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            navigationIconContentColor = DarkStudioPalette.primaryText,
            titleContentColor = DarkStudioPalette.primaryText,
            actionIconContentColor = DarkStudioPalette.primaryText,
        ),
        modifier = Modifier.testTag("studio-detail-top-bar"),
    )
}

/**
 * Total bottom space content must leave when the floating bar is shown: system inset plus floating
 * gap plus bar height. The default floatingInset is the non-gesture value.
 */
internal fun studioContentBottomPadding(
    navigationInset: Dp,
    floatingInset: Dp =
        StudioPrimitiveSpec.bottomNavigationBottomInset,
): Dp =
    navigationInset +
        floatingInset +
        StudioPrimitiveSpec.bottomNavigationHeight

/**
 * Floating pill-shaped bar for Compact layout. Navigation-bar window insets are applied first,
 * then the floating gap, so the bar sits bottomInset above the system bar. Shadow and glass come
 * after the fixed height, so both follow the bar's final bounds. The optional HazeState is the
 * blur backdrop for the glass.
 */
@Composable
private fun StudioBottomNavigation(
    destination: StudioTopLevelDestination,
    onDestinationSelected: (StudioTopLevelDestination) -> Unit,
    modifier: Modifier = Modifier,
    state: HazeState? = null,
    bottomInset: Dp =
        StudioPrimitiveSpec.bottomNavigationBottomInset,
) {
    val strings = LocalMeloStrings.current
    val navigationDescription = strings.get(MeloText.PrimaryNavigation)
    Surface(
        modifier =
            modifier
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(
                    start = StudioPrimitiveSpec.bottomNavigationHorizontalInset,
                    end = StudioPrimitiveSpec.bottomNavigationHorizontalInset,
                    bottom = bottomInset,
                )
                .fillMaxWidth()
                .height(StudioPrimitiveSpec.bottomNavigationHeight)
                .shadow(
                    elevation = 6.dp,
                    shape = RoundedCornerShape(StudioPrimitiveSpec.bottomNavigationRadius),
                )
                .meloGlass(
                    shape = RoundedCornerShape(StudioPrimitiveSpec.bottomNavigationRadius),
                    kind = MeloGlassKind.Navigation,
                    backdrop = state,
                )
                .semantics { contentDescription = navigationDescription },
        shape = RoundedCornerShape(StudioPrimitiveSpec.bottomNavigationRadius),
        color = Color.Transparent,
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(StudioPrimitiveSpec.bottomNavigationPadding),
            horizontalArrangement = Arrangement.spacedBy(StudioPrimitiveSpec.bottomNavigationGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each item gets weight 1f, so all destinations share the bar width equally.
            StudioTopLevelDestination.entries.forEach { item ->
                StudioNavigationItem(item, item == destination, { onDestinationSelected(item) }, Modifier.weight(1f))
            }
        }
    }
}

/**
 * One icon-only tab. The outer box is the minimum touch target tall and clipped to a circle, so
 * the click ripple is round. The inner box is the shorter visual pill that gets the gold gradient
 * when selected. The icon uses the on-action colour when selected and primary text otherwise.
 */
@Composable
private fun StudioNavigationItem(
    destination: StudioTopLevelDestination,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalMeloStrings.current
    val label = destination.localized(strings)
    val colors = DarkStudioPalette
    val iconColor = if (selected) colors.onPrimaryAction else colors.primaryText
    Box(
        modifier = modifier
            .height(StudioPrimitiveSpec.minimumTouchTarget)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .semantics {
                // Same label-plus-suffix rule as the sidebar buttons, with Role.Tab added so
                // assistive tools treat the item as a tab.
                val suffix = if (strings.locale == "my") " တက်ဘ်" else " tab"
                contentDescription = "$label$suffix"
                this.selected = selected
                role = Role.Tab
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(StudioPrimitiveSpec.bottomNavigationItemHeight)
                .then(
                    if (selected) {
                        Modifier
                            .background(DarkStudioPalette.goldGradient, CircleShape)
                            .meloGoldReflection(CircleShape)
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            MeloNavigationGlyph(destination = destination, color = iconColor)
        }
    }
}

/**
 * Thin wrapper so the sidebar and the bar items render the same glyph for a destination.
 */
@Composable
private fun StudioNavigationGlyph(
    destination: StudioTopLevelDestination,
    color: Color,
) {
    MeloNavigationGlyph(destination = destination, color = color)
}

/**
 * Width rule for account settings: 720 or more shows categories, so 719 gives false and 720 gives
 * true.
 */
internal fun accountSettingsShowCategories(
    windowWidth: Int,
): Boolean = windowWidth >= 720

/**
 * True only when navigation is wanted and the keyboard height is exactly zero. Any visible
 * keyboard, even 1 px, hides the bar.
 */
internal fun studioShouldShowBottomNavigation(
    showNavigation: Boolean,
    imeHeightPx: Int,
): Boolean = showNavigation && imeHeightPx == 0
