/*
 * A signature pad that records touch strokes as points normalized to 0..1 inside a centered pane
 * of fixed aspect ratio, then redraws them scaled back into whatever size the canvas has.
 * intakeSignatureViewport computes that pane both while capturing and while drawing, so stored
 * points land in the same place after a resize. A finished gesture goes through
 * appendIntakeStroke, which checks limits and input before the new signature is reported through
 * onChange. The stroke being drawn lives only in the local pending state and is painted after the
 * saved strokes.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.DarkStudioPalette

import kotlin.math.min

/**
 * Fits the largest rectangle of the given width-to-height ratio inside width by height, centered
 * on both axes. Example: width 300, height 100, ratio 2 gives drawWidth min(300, 200) = 200 and
 * drawHeight 100, so the pane spans 50..250 by 0..100.
 */
internal fun intakeSignatureViewport(
    width: Float,
    height: Float,
    ratio: Float,
): IntakePane {
    // A NaN, infinite, zero or negative ratio falls back to a square pane, which keeps the
    // divisions below finite.
    val safeRatio = if (ratio.isFinite() && ratio > 0) ratio else 1f
    val drawWidth = min(width, height * safeRatio)
    val drawHeight = drawWidth / safeRatio
    val left = (width - drawWidth) / 2
    val top = (height - drawHeight) / 2
    return IntakePane(left, top, left + drawWidth, top + drawHeight)
}

/**
 * Returns current with one more stroke, or current unchanged when the stroke is rejected, so
 * callers can pass the result to onChange either way. It caps input at 64 strokes, 8192 points in
 * total and 2048 points per stroke.
 */
internal fun appendIntakeStroke(
    current: IntakeSignature?,
    points: List<IntakePoint>,
    ratio: Float,
): IntakeSignature? {
    // One non-finite coordinate rejects the whole stroke rather than just that point.
    if (!ratio.isFinite() || points.any { !it.x.isFinite() || !it.y.isFinite() }) return current
    val strokes = current?.strokes.orEmpty()
    if (strokes.size >= 64) return current
    // This is the point budget left across all strokes, and take keeps at most that or 2048.
    // Example: saved strokes holding 7000 points leave 1192, so a 1500-point stroke keeps only its
    // first 1192.
    val remaining = 8192 - strokes.sumOf { it.size }
    val clamped = points.take(remaining.coerceAtMost(2_048))
        .map { IntakePoint(it.x.coerceIn(0f, 1f), it.y.coerceIn(0f, 1f)) }
    // Drops only consecutive repeats, such as samples taken while the finger is held still.
    // Repeats that are not adjacent stay.
    val bounded = clamped
        .filterIndexed { index, point -> index == 0 || point != clamped[index - 1] }
    // A tap that never moves reduces to one point, so it adds no stroke.
    if (bounded.size < 2 || bounded.distinct().size < 2) return current
    return IntakeSignature(
        aspectRatio = current?.aspectRatio ?: ratio.coerceIn(0.2f, 10f),
        strokes = strokes + listOf(bounded),
    )
}

@Composable
internal fun IntakeSignaturePad(
    signature: IntakeSignature?,
    onChange: (IntakeSignature?) -> Unit,
    enabled: Boolean = true,
    wide: Boolean = false,
) {
    val strings = LocalIntakeStrings.current
    val latestSignature = rememberUpdatedState(signature)
    val latestOnChange = rememberUpdatedState(onChange)
    // Holds the in-progress stroke. The gesture code assigns fresh copies of its list so each
    // change is seen as a new state value.
    var pending by remember { mutableStateOf(emptyList<IntakePoint>()) }
    val borderColor = DarkStudioPalette.glassBorder
    val inkColor = DarkStudioPalette.primaryText

    // Inverts the pane mapping used when drawing. Touches in the margins outside the pane clamp to
    // its nearest edge.
    fun normalized(pane: IntakePane, position: Offset): IntakePoint {
        return IntakePoint(
            x = ((position.x - pane.left) / pane.width).coerceIn(0f, 1f),
            y = ((position.y - pane.top) / pane.height).coerceIn(0f, 1f),
        )
    }
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IntakeFieldLabel(strings.signature)
            TextButton(
                modifier = Modifier.testTag("intake-clear-signature"),
                onClick = { pending = emptyList(); latestOnChange.value(null) },
                enabled = enabled && signature != null,
            ) { Text(strings.clear) }
        }
        IntakeErrorAnchor("agreement.signature") {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(if (wide) 104.dp else 120.dp)
                    .background(DarkStudioPalette.quietSurface, RoundedCornerShape(14.dp)),
            ) {
                Canvas(
                    Modifier
                        .fillMaxSize()
                        .testTag("intake-signature-pad")
                        .semantics {
                            contentDescription = strings.signatureGuidance
                            stateDescription = if (signature == null) strings.signatureEmpty else strings.signaturePresent
                            if (!enabled) disabled()
                        }
                        .pointerInput(enabled) {
                            // enabled is the pointerInput key, so this block restarts when it
                            // changes. While disabled, no gestures are read.
                            if (!enabled) return@pointerInput
                            awaitEachGesture {
                                // requireUnconsumed = false lets a stroke start even if another
                                // handler has already consumed the down event.
                                val first = awaitFirstDown(requireUnconsumed = false)
                                first.consume()
                                // Capture uses the stored ratio so a new stroke shares the pane of
                                // earlier ones. Before the first stroke it uses the canvas shape,
                                // clamped to the same 0.2..10 range that appendIntakeStroke
                                // applies.
                                val ratio = latestSignature.value?.aspectRatio
                                    ?: (size.width.toFloat() / size.height).coerceIn(0.2f, 10f)
                                val pane = intakeSignatureViewport(size.width.toFloat(), size.height.toFloat(), ratio)
                                val active = mutableListOf(normalized(pane, first.position))
                                pending = active.toList()
                                // The in-progress stroke is always cleared, even if the gesture is cancelled.
                                try {
                                    while (true) {
                                        val event = awaitPointerEvent()
                                        // Only the pointer that started the gesture is followed.
                                        // If it no longer appears in an event, the loop ends and
                                        // the stroke is still submitted.
                                        val change = event.changes.firstOrNull { it.id == first.id } ?: break
                                        change.consume()
                                        // Stops recording at the per-stroke cap, but later moves
                                        // are still consumed and the loop runs until release.
                                        if (active.size < 2_048) {
                                            active += normalized(pane, change.position)
                                            pending = active.toList()
                                        }
                                        // The release position is appended before breaking, so the
                                        // stroke ends where the finger lifted.
                                        if (!change.pressed) break
                                    }
                                    // Reads the latest signature at submit time, so strokes
                                    // appended during this gesture are not lost.
                                    latestOnChange.value(appendIntakeStroke(latestSignature.value, active, ratio))
                                } finally {
                                    pending = emptyList()
                                }
                            }
                        },
                ) {
                    val radius = 14.dp.toPx()
                    drawRoundRect(
                        color = borderColor,
                        cornerRadius = CornerRadius(radius),
                        style = Stroke(
                            width = 1.5f.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
                        ),
                    )
                    // Uses the same ratio rule as capture so stored points map back onto the pane
                    // they were recorded in.
                    val pane = intakeSignatureViewport(
                        size.width, size.height,
                        signature?.aspectRatio ?: (size.width / size.height).coerceIn(0.2f, 10f),
                    )
                    (signature?.strokes.orEmpty() + listOf(pending)).forEach { points ->
                        if (points.size > 1) {
                            val path = Path().apply {
                                // Turns normalized points back into canvas pixels: left + x·width
                                // and top + y·height.
                                moveTo(pane.left + points.first().x * pane.width, pane.top + points.first().y * pane.height)
                                points.drop(1).forEach {
                                    lineTo(pane.left + it.x * pane.width, pane.top + it.y * pane.height)
                                }
                            }
                            drawPath(path, inkColor, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
                        }
                    }
                }
                // The prompt shows only when nothing is saved and no stroke is being drawn.
                if (signature == null && pending.isEmpty()) {
                    Text(
                        strings.drawSignature,
                        modifier = Modifier.align(Alignment.Center).padding(14.dp),
                        color = DarkStudioPalette.secondaryText,
                    )
                }
            }
        }
    }
}
