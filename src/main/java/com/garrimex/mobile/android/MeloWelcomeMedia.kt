/*
 * Shows a static welcome poster with a looping turntable animation layered on top, playing the
 * animation only while the screen is resumed, battery saver is off and reduced motion is not
 * requested. A lifecycle observer and a power-save broadcast receiver write two remembered states,
 * so a change in either recomposes the box and adds or releases the animation view. The animation
 * stays transparent until its composition loads, so the poster shows through while it loads and
 * after a failed load. Both the load and every layout change recompute a top-aligned crop matrix.
 */
package com.garrimex.mobile.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Matrix
import android.os.PowerManager
import android.view.View
import android.widget.ImageView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.garrimex.mobile.feature.auth.MeloWelcomePoster

@Composable
internal fun MeloWelcomeMedia(
    modifier: Modifier,
    reduceMotion: Boolean,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    // Seeded from the current state so the first composition is correct before any lifecycle event
    // arrives.
    val isResumed = remember { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    val lowPowerMode = remember { mutableStateOf(powerManager.isPowerSaveMode) }
    DisposableEffect(lifecycle, powerManager) {
        // Any lifecycle event re-reads both values, so returning to the foreground also refreshes
        // the power-save state.
        val lifecycleObserver = LifecycleEventObserver { _, _ ->
            isResumed.value = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            lowPowerMode.value = powerManager.isPowerSaveMode
        }
        lifecycle.addObserver(lifecycleObserver)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                lowPowerMode.value = powerManager.isPowerSaveMode
            }
        }
        // Stays registered until disposal, and the effect restarts with a fresh registration if
        // the lifecycle or power manager instance changes.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // Both must be undone here, or the observer and receiver would outlive the composable and
        // keep writing to its state.
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
            context.unregisterReceiver(receiver)
        }
    }
    // Any one condition turns the animation off, and when this becomes false the AndroidView
    // leaves composition and its release block cancels playback.
    val showAnimation = !reduceMotion && !lowPowerMode.value && isResumed.value

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        MeloWelcomePoster(modifier = Modifier.fillMaxSize(), reduceMotion = reduceMotion)
        if (showAnimation) {
            AndroidView(
                factory = { viewContext ->
                    LottieAnimationView(viewContext).apply {
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        scaleType = ImageView.ScaleType.MATRIX
                        // Kept invisible until the composition has loaded and been cropped, so no
                        // unscaled frame appears over the poster.
                        alpha = 0f
                        repeatCount = LottieDrawable.INFINITE
                        setUseCompositionFrameRate(true)
                        // A failed load leaves the view transparent, so only the poster is seen.
                        setFailureListener { alpha = 0f }
                        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateWelcomeCrop(this) }
                        // The crop needs composition bounds, so it runs here before the view is
                        // revealed and starts looping.
                        addLottieOnCompositionLoadedListener {
                            updateWelcomeCrop(this)
                            alpha = 1f
                            playAnimation()
                        }
                        setAnimation(R.raw.melo_turntable_spin)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = { animation ->
                    animation.removeAllLottieOnCompositionLoadedListener()
                    animation.cancelAnimation()
                    animation.setImageDrawable(null)
                },
            )
        }
    }
}

// Scales the composition to fit the view, centred horizontally and aligned to the top.
private fun updateWelcomeCrop(view: LottieAnimationView) {
    val bounds = view.composition?.bounds ?: return
    // The composition can load before layout gives the view a size, and in that case the layout
    // listener applies the crop later.
    if (bounds.width() <= 0 || bounds.height() <= 0 || view.width <= 0 || view.height <= 0) return
    // For a 1080x600 view and 540x540 bounds, scale is min(2, 1.11) = 1.11, so the scaled width is
    // 600 and the offset is (1080 - 600) / 2 = 240.
    val scale = minOf(view.width.toFloat() / bounds.width(), view.height.toFloat() / bounds.height())
    val horizontalOffset = (view.width.toFloat() - bounds.width() * scale) / 2f
    view.imageMatrix =
        Matrix().apply {
            setScale(scale, scale)
            postTranslate(horizontalOffset, 0f)
        }
}
