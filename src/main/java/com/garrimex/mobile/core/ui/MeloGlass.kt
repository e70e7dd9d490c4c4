/*
 * Provides a frosted-glass look for Compose UI: a painted gradient backdrop, a modifier that blurs
 * that backdrop behind a panel and paints a tinted fill and edge over it, and a modal bottom sheet
 * built on the same modifier. The blur uses Haze: a HazeState is shared through composition
 * locals, the backdrop (or the sheet background) registers as a source, and each glass panel reads
 * the nearest state. MeloGlassScene must wrap the screen for panels to blur anything; without a
 * provided state, panels keep only their translucent fill. Inside the sheet, the sheet's own
 * background replaces the screen backdrop as the blur source for nested glass.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Backdrop that glass panels blur by default; null means no blur, and meloGlass then draws only
 * its fill, reflection and border.
 */
val LocalMeloGlassBackdrop: ProvidableCompositionLocal<HazeState?> = staticCompositionLocalOf { null }

/**
 * Backdrop preferred by Sheet-kind glass; when it is null, meloGlass falls back to
 * LocalMeloGlassBackdrop.
 */
val LocalMeloSheetBackdrop: ProvidableCompositionLocal<HazeState?> = staticCompositionLocalOf { null }

/**
 * Paints the shared scene background and, when a backdrop state is provided, registers itself as
 * that state's blur source so glass panels above it can blur it.
 */
@Composable
fun MeloGlassBackdrop(modifier: Modifier = Modifier) {
    val backdrop = LocalMeloGlassBackdrop.current
    Canvas(
        modifier = modifier
            .fillMaxSize()
            .then(if (backdrop != null) Modifier.hazeSource(backdrop) else Modifier),
    ) {
        // Layers draw in order: a vertical base gradient, then a gold glow and a warm glow, each
        // fading to transparent so the base shows through.
        drawRect(Brush.verticalGradient(listOf(MeloGlassTokens.canvas, MeloGlassTokens.canvasBottom)))
        // Gold glow centred near the top-right corner, at 92% of the width and 8% of the height;
        // for a 400px-wide canvas it reaches 360px before it is fully transparent.
        drawRect(
            Brush.radialGradient(
                listOf(MeloGlassTokens.ambientGold.copy(alpha = .22f), Color.Transparent),
                center = Offset(size.width * .92f, size.height * .08f),
                radius = size.width * .9f,
            ),
        )
        // Warm glow centred 12% of the width beyond the left edge, at 72% of the height, so only
        // part of its disc falls on the canvas.
        drawRect(
            Brush.radialGradient(
                listOf(MeloGlassTokens.ambientWarm.copy(alpha = .10f), Color.Transparent),
                center = Offset(-size.width * .12f, size.height * .72f),
                radius = size.width * .75f,
            ),
        )
    }
}

/**
 * Creates one HazeState for the screen and provides it to content, so glass panels anywhere inside
 * blur the backdrop painted beneath them.
 */
@Composable
fun MeloGlassScene(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val backdrop = remember { HazeState() }
    CompositionLocalProvider(LocalMeloGlassBackdrop provides backdrop) {
        Box(modifier.fillMaxSize()) {
            // Drawn before content so it sits behind everything and acts as the blur source.
            MeloGlassBackdrop(Modifier.matchParentSize())
            content()
        }
    }
}

/**
 * Clips to shape and builds the glass in layers: an optional opaque base, an optional blur of the
 * backdrop, then a fill gradient, a reflection, the content and finally an edge stroke drawn over
 * the content.
 */
@Composable
fun Modifier.meloGlass(
    shape: Shape = RoundedCornerShape(24.dp),
    kind: MeloGlassKind = MeloGlassKind.Card,
    backdrop: HazeState? = if (kind == MeloGlassKind.Sheet) {
        // A Sheet reads the sheet-specific backdrop first and otherwise blurs the screen backdrop.
        LocalMeloSheetBackdrop.current ?: LocalMeloGlassBackdrop.current
    } else {
        LocalMeloGlassBackdrop.current
    },
    opaqueWhenNoBackdrop: Boolean = false,
): Modifier = this
    .clip(shape)
    .then(
        if (opaqueWhenNoBackdrop && backdrop == null) Modifier.background(MeloGlassTokens.canvas)
        else Modifier,
    )
    .then(
        if (backdrop != null && kind != MeloGlassKind.Control && kind != MeloGlassKind.Input) {
            // Control and Input never blur; every other kind does when a backdrop exists. The tint
            // is transparent because colour comes from the fill drawn below; fallbackTint paints
            // the canvas colour where blur cannot be rendered.
            Modifier.hazeEffect(backdrop, HazeStyle(
                backgroundColor = MeloGlassTokens.canvas,
                tints = listOf(HazeTint(Color.Transparent)),
                blurRadius = when (kind) {
                    // Navigation blurs slightly more, 30dp against 28dp for the other blurred
                    // kinds.
                    MeloGlassKind.Navigation -> 30.dp
                    else -> 28.dp
                },
                noiseFactor = 0f,
                fallbackTint = HazeTint(MeloGlassTokens.canvas),
            ))
        } else Modifier,
    )
    .drawWithCache {
        // Gradient angles use the cssBrush convention: 180 runs top to bottom, 135 runs from
        // top-left to bottom-right, and 160 leans slightly right of straight down.
        val fill = when (kind) {
            MeloGlassKind.Sheet -> cssBrush(160f, 0f to MeloGlassTokens.sheetTop, 1f to MeloGlassTokens.sheetBottom)
            MeloGlassKind.Modal -> cssBrush(160f, 0f to MeloGlassTokens.modalTop, 1f to MeloGlassTokens.modalBottom)
            MeloGlassKind.Navigation -> cssBrush(180f, 0f to MeloGlassTokens.navTop, 1f to MeloGlassTokens.navBottom)
            MeloGlassKind.MediaControl -> cssBrush(
                135f,
                0f to MeloGlassTokens.mediaControlTop,
                1f to MeloGlassTokens.mediaControlBottom,
            )
            MeloGlassKind.Control -> cssBrush(135f, 0f to Color.White.copy(alpha = .10f), 1f to Color.White.copy(alpha = .03f))
            // Both stops are the same colour, so Input gets a flat 6% white fill.
            MeloGlassKind.Input -> cssBrush(135f, 0f to Color.White.copy(alpha = .06f), 1f to Color.White.copy(alpha = .06f))
            MeloGlassKind.Card -> cssBrush(135f, 0f to MeloGlassTokens.cardTop, 1f to MeloGlassTokens.cardBottom)
        }
        // Highlight colour at the start of a 160-degree axis fading out by 40% of its length,
        // giving a top-lit sheen.
        val reflection = cssBrush(160f, 0f to DarkStudioPalette.glassHighlight, .4f to Color.Transparent)
        // Edge gradient runs top to bottom: a bright upper rim, a steady edge colour between 18%
        // and 80%, then a darker or lower-reflection bottom rim.
        val border = when (kind) {
            MeloGlassKind.Input -> Brush.verticalGradient(listOf(Color.White.copy(alpha = .12f), Color.White.copy(alpha = .12f)))
            MeloGlassKind.Navigation -> Brush.verticalGradient(
                0f to Color.White.copy(alpha = .32f),
                .18f to MeloGlassTokens.navEdge,
                .8f to MeloGlassTokens.navEdge,
                1f to Color.Black.copy(alpha = .25f),
            )
            else -> Brush.verticalGradient(
                0f to MeloGlassTokens.upperReflection,
                .18f to MeloGlassTokens.edge,
                .8f to MeloGlassTokens.edge,
                1f to MeloGlassTokens.lowerReflection,
            )
        }
        // The outline is built one stroke width smaller and later shifted by half a stroke, so the
        // stroke, which is centred on the path, lands fully inside the clip. With 1dp = 3px, a
        // 300x200 box gets a 297x197 outline moved by 1.5px, and the stroke spans 0 to 300.
        val strokePx = 1.dp.toPx()
        // coerceAtLeast keeps the outline size non-negative when the box is narrower than one
        // stroke.
        val insetWidth = (size.width - strokePx).coerceAtLeast(0f)
        val insetHeight = (size.height - strokePx).coerceAtLeast(0f)
        val outline = shape.createOutline(Size(insetWidth, insetHeight), layoutDirection, this)
        // Fill and reflection draw before drawContent so they sit under the content; the edge is
        // drawn after it so content cannot cover it.
        onDrawWithContent {
            drawRect(fill)
            // Navigation, Input and Sheet skip the sheen; every other kind gets it.
            if (kind != MeloGlassKind.Navigation && kind != MeloGlassKind.Input && kind != MeloGlassKind.Sheet) {
                drawRect(reflection)
            }
            drawContent()
            // A Sheet shows only its top rim: the outline stroke is clipped to the top 28dp, which
            // covers the rounded corners, and a brighter full-width line is laid just below the
            // top edge.
            if (kind == MeloGlassKind.Sheet) {
                clipRect(left = 0f, top = 0f, right = size.width, bottom = 28.dp.toPx()) {
                    translate(strokePx / 2f, strokePx / 2f) {
                        drawOutline(outline, color = Color.White.copy(alpha = .16f), style = Stroke(strokePx))
                    }
                }
                drawLine(
                    Color.White.copy(alpha = .25f),
                    Offset(0f, 1.5f * strokePx),
                    Offset(size.width, 1.5f * strokePx),
                    strokePx,
                )
            } else if (kind != MeloGlassKind.Input) {
                translate(strokePx / 2f, strokePx / 2f) {
                    drawOutline(outline, brush = border, style = Stroke(strokePx))
                }
            }
        }
    }

// Linear gradient following the CSS angle convention (0deg points up, clockwise), spanning the drawing area.
private fun CacheDrawScope.cssBrush(angle: Float, vararg stops: Pair<Float, Color>): Brush {
    val radians = PI.toFloat() * angle / 180f
    val x = sin(radians)
    val y = -cos(radians)
    val direction = Offset(x, y)
    val halfExtent = (abs(size.width * x) + abs(size.height * y)) / 2f
    val center = Offset(size.width / 2f, size.height / 2f)
    return Brush.linearGradient(
        *stops,
        start = center - direction * halfExtent,
        end = center + direction * halfExtent,
    )
}

/**
 * Material Surface with a transparent colour, so the glass layers drawn by meloGlass show through
 * while Surface still supplies the content colour to its children.
 */
@Composable
fun MeloGlassSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(24.dp),
    kind: MeloGlassKind = MeloGlassKind.Card,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier.meloGlass(shape = shape, kind = kind),
        shape = shape,
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onSurface,
        content = content,
    )
}

/**
 * Registers the element as an extra blur source in the screen backdrop, at zIndex 1 so it layers
 * above the backdrop canvas; with no backdrop provided it returns the modifier unchanged.
 */
@Composable
fun Modifier.meloGlassSource(): Modifier {
    val backdrop = LocalMeloGlassBackdrop.current
    return if (backdrop != null) hazeSource(backdrop, zIndex = 1f) else this
}

/**
 * Edge-only highlight with no fill: a bright top rim fading out by 18% and a faint dark bottom rim
 * from 82%, stroked over the content with the same half-stroke inset used by meloGlass.
 */
fun Modifier.meloGoldReflection(shape: Shape): Modifier =
    clip(shape).drawWithCache {
        val border = Brush.verticalGradient(
            0f to Color.White.copy(alpha = .55f),
            .18f to Color.Transparent,
            .82f to Color.Transparent,
            1f to Color.Black.copy(alpha = .18f),
        )
        val strokePx = 1.dp.toPx()
        val outline = shape.createOutline(
            Size((size.width - strokePx).coerceAtLeast(0f), (size.height - strokePx).coerceAtLeast(0f)),
            layoutDirection,
            this,
        )
        onDrawWithContent {
            drawContent()
            translate(strokePx / 2f, strokePx / 2f) {
                drawOutline(outline, brush = border, style = Stroke(strokePx))
            }
        }
    }

/**
 * Wraps ModalBottomSheet with a transparent container and no built-in handle, then draws its own
 * glass background and an accessible handle row. canDismiss gates the dismiss paths that go
 * through this code: the sheet's dismiss request, the handle tap and the accessibility dismiss
 * action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeloModalBottomSheet(
    onDismissRequest: () -> Unit,
    sheetState: SheetState,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    dragHandle: (@Composable () -> Unit)? = { BottomSheetDefaults.DragHandle() },
    scrimColor: Color = MeloGlassTokens.sheetScrim,
    handleSpacing: Dp = 14.dp,
    canDismiss: Boolean = true,
    opaqueWhenNoBackdrop: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Blur source for glass elements inside the sheet, fed by the sheet's own background box.
    val sheetBackdrop = remember { HazeState() }
    val strings = LocalMeloStrings.current
    // Labels switch to localized text when the locale is "my" and use English otherwise.
    val dismissLabel = if (strings.locale == "my") "\u1021\u1000\u103d\u1000\u103a \u1015\u102d\u1010\u103a\u101b\u1014\u103a" else "Dismiss sheet"
    val expandLabel = if (strings.locale == "my") "\u1021\u1000\u103d\u1000\u103a\u1001\u103b\u1032\u1037\u101b\u1014\u103a" else "Expand sheet"
    val collapseLabel = if (strings.locale == "my") "\u1021\u1000\u103d\u1000\u103a\u1001\u103b\u102f\u1036\u1037\u101b\u1014\u103a" else "Collapse sheet"
    // Once fully expanded, upward fling velocity left over by the content is consumed so the sheet stays put.
    val expandedFling = remember(sheetState) {
        object : NestedScrollConnection {
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
                if (
                    sheetState.currentValue == SheetValue.Expanded &&
                    sheetState.targetValue == SheetValue.Expanded &&
                    available.y < 0f
                ) {
                    Velocity(0f, available.y)
                } else {
                    Velocity.Zero
                }
        }
    }

    // The sheet's own dismiss request reaches the caller only when canDismiss is true.
    ModalBottomSheet(
        onDismissRequest = {
            if (canDismiss) onDismissRequest()
        },
        sheetState = sheetState,
        containerColor = Color.Transparent,
        contentColor = contentColor,
        dragHandle = null,
        scrimColor = scrimColor,
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        // nestedScroll wraps all sheet content, so fling velocity left over by scrollable children
        // reaches expandedFling.
        Box(Modifier.fillMaxWidth().nestedScroll(expandedFling)) {
            // Background layer: matchParentSize makes it follow the Column's size, and it is both
            // the sheet's blur source and a Sheet-kind glass surface with rounded top corners.
            Box(
                Modifier
                    .matchParentSize()
                    .hazeSource(sheetBackdrop)
                    .meloGlass(
                        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
                        kind = MeloGlassKind.Sheet,
                        opaqueWhenNoBackdrop = opaqueWhenNoBackdrop,
                    ),
            )
            // Content gets the sheet background as its backdrop, so glass panels inside the sheet
            // blur the sheet rather than the screen behind it.
            CompositionLocalProvider(LocalMeloGlassBackdrop provides sheetBackdrop) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .windowInsetsPadding(BottomSheetDefaults.windowInsets),
                ) {
                    // With no dragHandle, no handle row is drawn and none of its tap or
                    // accessibility actions exist.
                    dragHandle?.let {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(15.dp + handleSpacing)
                                .clickable(
                                    enabled = canDismiss || sheetState.currentValue != SheetValue.Expanded,
                                    role = Role.Button,
                                    onClickLabel =
                                        if (sheetState.currentValue == SheetValue.Expanded) dismissLabel
                                        else expandLabel,
                                ) {
                                    if (sheetState.currentValue == SheetValue.Expanded) {
                                        dismissSheet(canDismiss, scope, sheetState, onDismissRequest)
                                    } else {
                                        scope.launch { sheetState.expand() }
                                    }
                                }
                                .semantics(mergeDescendants = true) {
                                    // mergeDescendants folds the row into one accessibility node
                                    // carrying this description and the custom actions below.
                                    contentDescription =
                                        if (strings.locale == "my") "\u1021\u1031\u102c\u1000\u103a\u1001\u103c\u1031\u1021\u1000\u103d\u1000\u103a \u101c\u1000\u103a\u1000\u102d\u102f\u1004\u103a" else "Sheet handle"
                                    // Returns false when the sheet cannot be dismissed, reporting
                                    // that the action was not handled.
                                    dismiss(dismissLabel) {
                                        if (canDismiss) {
                                            dismissSheet(canDismiss, scope, sheetState, onDismissRequest)
                                            true
                                        } else {
                                            false
                                        }
                                    }
                                    // Offers expand only from the partial state, and collapse only
                                    // when the sheet is elsewhere and actually supports a partial
                                    // state.
                                    if (sheetState.currentValue == SheetValue.PartiallyExpanded) {
                                        expand(expandLabel) {
                                            scope.launch { sheetState.expand() }
                                            true
                                        }
                                    } else if (sheetState.hasPartiallyExpandedState) {
                                        collapse(collapseLabel) {
                                            scope.launch { sheetState.partialExpand() }
                                            true
                                        }
                                    }
                                }
                                .padding(top = 10.dp, bottom = handleSpacing),
                            contentAlignment = Alignment.TopCenter,
                        ) {
                            // Clears the supplied handle's own semantics so it does not duplicate
                            // the row's merged node.
                            Box(Modifier.clearAndSetSemantics {}) { it() }
                        }
                    }
                    content()
                }
            }
        }
    }
}

/**
 * Hides the sheet and only then notifies the caller, so the closing animation plays before the
 * caller removes the sheet.
 */
private fun dismissSheet(
    canDismiss: Boolean,
    scope: CoroutineScope,
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
) {
    if (!canDismiss) return
    scope.launch {
        sheetState.hide()
        // The callback fires only if the sheet ended up hidden.
        if (!sheetState.isVisible) onDismissRequest()
    }
}
