/*
 * Renders an artwork crop screen in Compose: a top bar, a square crop frame over the artwork
 * preview, tool chips, a zoom slider and one action button whose label and event follow the upload
 * stage. All text comes from `DistributionRenderContracts.coverCrop(state)`, and the preview is
 * placed with `coverCropPreviewTransform(state)`. Every user action, whether a tap, a pan, a pinch
 * or a slider move, becomes a `CoverCropEvent` passed to `onEvent`. The only state held here is
 * the slider's measured width. Pan and zoom are sent as relative changes, and the owner of `state`
 * applies them and feeds the new transform back.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CoverCropScreen(
    state: CoverCropState,
    onEvent: (CoverCropEvent) -> Unit,
    modifier: Modifier = Modifier,
    onCancel: () -> Unit = {},
) {
    // The contract is read by position: `details` needs at least three entries, `rows` needs at
    // least three with a non-empty list for `first()`, and `actions` must hold exactly one, since
    // `single()` throws otherwise.
    val contract = DistributionRenderContracts.coverCrop(state)
    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Cancel goes straight to the `onCancel` callback and never becomes a `CoverCropEvent`;
        // reset is sent as an event.
        Rc2TopBar(
            title = contract.details[0],
            cancelLabel = contract.details[1],
            resetLabel = contract.details[2],
            onCancel = onCancel,
            onReset = { onEvent(CoverCropEvent.Reset) },
        )
        // `weight(1f)` gives this column whatever height the top bar leaves, and it scrolls when
        // its content is taller than that.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 17.dp, top = 8.dp, end = 17.dp, bottom = 14.dp),
        ) {
            Text(
                contract.title,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.65).sp,
                lineHeight = 27.sp,
            )
            Text(
                contract.rows.first().detail,
                Modifier.padding(top = 4.dp, bottom = 11.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 8.sp,
                lineHeight = 11.sp,
            )
            Rc2CropCanvas(state, onEvent)
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only the rotate chip is active and clickable; each tap adds a 90-degree step.
                // The move and pinch chips have no `onClick`, so they only show hints for gestures
                // handled on the canvas.
                Rc2Tool(contract.rows[0].title, DistributionIconKind.Rotate, true, Modifier.weight(1f)) {
                    onEvent(CoverCropEvent.RotateBy(90))
                }
                Rc2Tool(contract.rows[1].title, DistributionIconKind.Move, false, Modifier.weight(1f))
                Rc2Tool(contract.rows[2].title, DistributionIconKind.Pinch, false, Modifier.weight(1f))
            }
            Rc2ZoomControl(state.scale, onEvent)
            Button(
                onClick = {
                    when {
                        // The order of these checks matters: a failed stage asks for a retry even
                        // when `assetUri` is null, and export is requested only once an asset
                        // exists.
                        state.stage is DistributionUploadStage.Failed -> onEvent(CoverCropEvent.RetryExport)
                        state.assetUri == null -> onEvent(CoverCropEvent.RequestPicker)
                        else -> onEvent(CoverCropEvent.ExportRequested)
                    }
                },
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 49.dp),
                enabled = state.stage !is DistributionUploadStage.Preparing &&
                    state.stage !is DistributionUploadStage.Uploading &&
                    state.stage != DistributionUploadStage.Finalizing &&
                    state.stage != DistributionUploadStage.Complete,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            ) {
                DistributionLineIcon(
                    DistributionIconKind.Check,
                    MaterialTheme.colorScheme.onPrimary,
                    16.dp,
                )
                Spacer(Modifier.width(7.dp))
                // For `Idle` and `Selected` the contract's single action text is shown; every
                // other stage replaces it with a label from `actionLabel`.
                Text(
                    actionLabel(state.stage, contract.actions.single()),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            Text(
                detailLabel(state.stage),
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 6.dp),
                color = if (state.stage is DistributionUploadStage.Failed) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                fontSize = 7.sp,
            )
        }
    }
}

/**
 * This `when` has no `else`, so it compiles only while it lists every stage; a new stage needs a
 * branch here and in `detailLabel`. Upload progress is a fraction that is truncated, so 0.427
 * shows "Uploading 42%".
 */
private fun actionLabel(stage: DistributionUploadStage, static: String): String =
    when (stage) {
        DistributionUploadStage.Idle,
        DistributionUploadStage.Selected -> static
        DistributionUploadStage.Preparing -> "Preparing artwork"
        is DistributionUploadStage.Uploading -> "Uploading ${(stage.progress * 100).toInt()}%"
        DistributionUploadStage.Finalizing -> "Finalizing artwork"
        DistributionUploadStage.Complete -> "Artwork ready"
        is DistributionUploadStage.Failed -> "Retry artwork"
    }

/**
 * For a failed stage the message is shown as it stands, and the caller colours it with the error
 * colour.
 */
private fun detailLabel(stage: DistributionUploadStage): String =
    when (stage) {
        DistributionUploadStage.Idle -> "Choose artwork to begin"
        DistributionUploadStage.Selected -> "Your selected artwork is ready to crop"
        DistributionUploadStage.Preparing -> "Preparing your crop for upload"
        is DistributionUploadStage.Uploading -> "Uploading artwork to storage"
        DistributionUploadStage.Finalizing -> "Verifying artwork with the release draft"
        DistributionUploadStage.Complete -> "Artwork finalized on your release"
        is DistributionUploadStage.Failed -> stage.message
    }

/**
 * Lays out a fixed-height bar with a cancel target at the start, a centred title and a reset
 * target at the end.
 */
@Composable
private fun Rc2TopBar(
    title: String,
    cancelLabel: String,
    resetLabel: String,
    onCancel: () -> Unit,
    onReset: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(51.dp)
            .padding(horizontal = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both side boxes are exactly 60dp wide, so the weighted title between them stays centred
        // whatever the label lengths. The 48dp minimum height keeps each one a usable touch
        // target.
        Box(
            Modifier
                .width(60.dp)
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(14.dp))
                .clickable(role = Role.Button, onClick = onCancel),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                cancelLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 9.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Text(
            title,
            Modifier.weight(1f),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Box(
            Modifier
                .width(60.dp)
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(14.dp))
                .clickable(role = Role.Button, onClick = onReset),
            contentAlignment = Alignment.CenterEnd,
        ) {
            Text(
                resetLabel,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 9.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}

@Composable
private fun Rc2CropCanvas(state: CoverCropState, onEvent: (CoverCropEvent) -> Unit) {
    // The aspect ratio makes the canvas slightly shorter than it is wide; for example, 360 wide
    // gives about 357 high. The clip after the shadow crops the oversized artwork to the rounded
    // box.
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .aspectRatio(1.0076923f)
            .shadow(8.dp, RoundedCornerShape(15.dp))
            .clip(RoundedCornerShape(15.dp))
            .background(Color(0xFF202B40))
            .pointerInput(Unit) {
                // Pan is divided by the canvas size in pixels, so it is sent as a fraction of the
                // canvas, and it is negated. Dragging 36px right on a 360px canvas sends
                // `PanBy(-0.1, 0)`. Zoom is a per-event factor that is skipped when it is 1, so a
                // pure drag sends no zoom. The gesture's rotation argument is ignored.
                detectTransformGestures { _, pan, zoom, _ ->
                    if (pan != Offset.Zero) {
                        onEvent(CoverCropEvent.PanBy(-pan.x / size.width, -pan.y / size.height))
                    }
                    if (zoom != 1f) {
                        onEvent(CoverCropEvent.ZoomBy(zoom))
                    }
                }
            }
            .semantics {
                contentDescription = "Artwork crop canvas. Drag to position and pinch to zoom."
            },
        contentAlignment = Alignment.Center,
    ) {
        // The artwork is sized larger than the box and placed with `requiredSize`, so it overflows
        // the constraints, is centred by `contentAlignment` and is cut back by the clip. A
        // 360dp-wide box gives artwork about 494.7dp square.
        val artworkSize = maxWidth * 1.3740458f
        // The transform's offsets are fractions of the artwork size; the image branch multiplies
        // them by `artworkSize`.
        val transform = coverCropPreviewTransform(state)
        val preview = state.preview
        // With no decoded bitmap, a placeholder artwork is drawn with empty seed and label. Only
        // this branch adds the fixed fractions to its offsets.
        if (preview == null) {
            DistributionArtwork(
                seed = "",
                label = "",
                modifier = Modifier.requiredSize(artworkSize),
                scale = transform.scale,
                rotationDegrees = transform.rotationDegrees,
                offsetX = transform.offsetX + 11f / 360f,
                offsetY = transform.offsetY - 9f / 360f,
                false,
            )
        } else {
            // The offset modifier moves the layout first, and then `graphicsLayer` scales and
            // rotates around the layer's own centre, so zoom and rotation do not change where the
            // image is anchored.
            Image(
                bitmap = preview,
                contentDescription = "Selected artwork preview",
                modifier = Modifier
                    .requiredSize(artworkSize)
                    .offset(x = artworkSize * transform.offsetX, y = artworkSize * transform.offsetY)
                    .graphicsLayer(
                        scaleX = transform.scale,
                        scaleY = transform.scale,
                        rotationZ = transform.rotationDegrees,
                    ),
                contentScale = ContentScale.Crop,
            )
        }
        // This overlay fills the same box and is drawn after the artwork, so the dimming and frame
        // sit on top of it.
        Canvas(Modifier.fillMaxSize()) {
            // Square crop frame; everything outside it is dimmed.
            val sourceSize = (size.width * 0.8244275f).coerceAtMost(size.height - 12.dp.toPx())
            val left = (size.width - sourceSize) / 2f
            val top = (size.height - sourceSize) / 2f
            val right = left + sourceSize
            val bottom = top + sourceSize
            val dimmed = Color(0xFF080E19).copy(alpha = 0.58f)
            // The top and bottom strips span the full width, while the left and right strips cover
            // only the frame's height. The four strips therefore tile the area outside the frame
            // without overlapping and darkening twice.
            drawRect(dimmed, Offset.Zero, Size(size.width, top))
            drawRect(dimmed, Offset(0f, bottom), Size(size.width, size.height - bottom))
            drawRect(dimmed, Offset(0f, top), Size(left, sourceSize))
            drawRect(dimmed, Offset(right, top), Size(size.width - right, sourceSize))
            drawRect(
                color = Color.White.copy(alpha = 0.92f),
                topLeft = Offset(left, top),
                size = Size(sourceSize, sourceSize),
                style = Stroke(2.dp.toPx()),
            )
            val guide = Color.White.copy(alpha = 0.35f)
            // Two lines at each third in each direction give a rule-of-thirds grid clipped to the
            // frame.
            listOf(1f / 3f, 2f / 3f).forEach { fraction ->
                val x = left + sourceSize * fraction
                drawLine(guide, Offset(x, top), Offset(x, bottom), 1.dp.toPx())
                val y = top + sourceSize * fraction
                drawLine(guide, Offset(left, y), Offset(right, y), 1.dp.toPx())
            }
            val mark = 18.dp.toPx()
            val stroke = 3.dp.toPx()
            // The corner marks are shifted outward by half their 3dp stroke, so each mark's inner
            // edge lies on the frame line rather than straddling it.
            val offset = stroke / 2f
            // The `dx`/`dy` signs make both arms of each mark point from its corner along the
            // frame edges toward the inside.
            cornerMark(mark, stroke, left - offset, top - offset, 1f, 1f)
            cornerMark(mark, stroke, right + offset, top - offset, -1f, 1f)
            cornerMark(mark, stroke, left - offset, bottom + offset, 1f, -1f)
            cornerMark(mark, stroke, right + offset, bottom + offset, -1f, -1f)
        }
        Surface(
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 11.dp, end = 12.dp)
                .widthIn(min = 36.dp)
                .heightIn(min = 28.dp),
            shape = RoundedCornerShape(999.dp),
            color = Color(0xFF0D1627).copy(alpha = 0.74f),
        ) {
        }
    }
}

/**
 * Draws an L whose horizontal arm runs `length * dx` and whose vertical arm runs `length * dy`
 * from `(x, y)`. Square caps extend each arm by half the stroke, so the two arms meet at the
 * corner without a notch.
 */
private fun DrawScope.cornerMark(length: Float, stroke: Float, x: Float, y: Float, dx: Float, dy: Float) {
    drawLine(Color.White, Offset(x, y), Offset(x + length * dx, y), stroke, StrokeCap.Square)
    drawLine(Color.White, Offset(x, y), Offset(x, y + length * dy), stroke, StrokeCap.Square)
}

@Composable
private fun Rc2Tool(
    label: String,
    icon: DistributionIconKind,
    active: Boolean,
    modifier: Modifier,
    onClick: (() -> Unit)? = null,
) {
    // `active` only picks colours; whether the chip responds to taps depends solely on `onClick`.
    val tint = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    Surface(
        modifier
            .let { base ->
                if (onClick == null) base else base.clickable(role = Role.Button, onClick = onClick)
            }
            .heightIn(min = 48.dp),
        shape = RoundedCornerShape(13.dp),
        color = if (active) MaterialTheme.colorScheme.primaryContainer else Color(0xFFEDF2F8),
    ) {
        Row(Modifier.fillMaxSize().padding(horizontal = 5.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            DistributionLineIcon(icon, tint, 16.dp)
            Spacer(Modifier.width(5.dp))
            Text(label, color = tint, fontSize = 8.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
        }
    }
}

@Composable
private fun Rc2ZoomControl(scale: Float, onEvent: (CoverCropEvent) -> Unit) {
    // The slider maps scale 1x..8x onto the track fraction [0.56, 1].
    val minimum = 0.56f
    // For example, scale 4.5 gives (3.5/7)·0.44 + 0.56 = 0.78. A scale below 1 gives a value under
    // the minimum, which the clamp raises back to it.
    val fraction = (((scale - 1f) / 7f) * (1f - minimum) + minimum)
        .coerceIn(minimum, 1f)
    // Holds the track width in pixels. It starts at 1 and is kept at 1 or more so the divisions
    // below never divide by zero before the first measurement.
    var width by remember { mutableIntStateOf(1) }

    // Converts a track fraction back to an absolute scale and sends it as a ratio to the current
    // scale, because `ZoomBy` is multiplicative. At scale 2, moving to fraction 0.78 (scale 4.5)
    // sends `ZoomBy(2.25)`.
    fun update(nextFraction: Float) {
        val bounded = nextFraction.coerceIn(minimum, 1f)
        val nextScale = (1f + ((bounded - minimum) / (1f - minimum)) * 7f)
            .coerceIn(1f, 8f)
        onEvent(CoverCropEvent.ZoomBy(nextScale / scale))
    }

    // A drag delta in pixels becomes a fraction of the track width and is added to the thumb's
    // current fraction.
    val drag = rememberDraggableState { delta ->
        update(fraction + delta / width)
    }
    // The colours are read here because `MaterialTheme` can only be read in composition, and the
    // Canvas draw block is not composable.
    val outline = MaterialTheme.colorScheme.outline
    val primary = MaterialTheme.colorScheme.primary
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(14.dp))
                .clickable(role = Role.Button) { onEvent(CoverCropEvent.ZoomBy(0.9f)) }
                .semantics { contentDescription = "Zoom out" },
            contentAlignment = Alignment.Center,
        ) {
            DistributionLineIcon(
                DistributionIconKind.ZoomOut,
                MaterialTheme.colorScheme.onSurfaceVariant,
                16.dp,
            )
        }
        Spacer(Modifier.width(8.dp))
        Canvas(
            Modifier
                .weight(1f)
                .height(48.dp)
                .onSizeChanged { width = maxOf(it.width, 1) }
                .draggable(state = drag, orientation = Orientation.Horizontal)
                .pointerInput(width, scale) {
                    // The detector is keyed on `width` and `scale`, so it restarts when either
                    // changes and `update` computes against current values. A tap gives an
                    // absolute fraction, so a tap left of 56% of the track clamps to 1x.
                    detectTapGestures { offset -> update(offset.x / width) }
                }
                .semantics { contentDescription = "Artwork zoom" },
        ) {
            val y = size.height / 2f
            val line = 5.dp.toPx()
            // The fill and the thumb share this x position; at 1x the fill already covers 56% of
            // the track.
            val selected = size.width * fraction
            drawRoundRect(outline, Offset(0f, y - line / 2f), Size(size.width, line), CornerRadius(line))
            drawRoundRect(primary, Offset(0f, y - line / 2f), Size(selected, line), CornerRadius(line))
            // A white disc drawn under a smaller primary disc gives the thumb a white ring.
            drawCircle(Color.White, 10.5.dp.toPx(), Offset(selected, y))
            drawCircle(primary, 7.5.dp.toPx(), Offset(selected, y))
        }
        Spacer(Modifier.width(8.dp))
        Box(
            Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(14.dp))
                .clickable(role = Role.Button) { onEvent(CoverCropEvent.ZoomBy(1.1f)) }
                .semantics { contentDescription = "Zoom in" },
            contentAlignment = Alignment.Center,
        ) {
            DistributionLineIcon(
                DistributionIconKind.ZoomIn,
                MaterialTheme.colorScheme.onSurfaceVariant,
                16.dp,
            )
        }
    }
}
