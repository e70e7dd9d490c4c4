package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioPrimaryAction

// ── Shared render state -------------------------------------------------

@Composable
@Suppress("UNCHECKED_CAST")
private fun <T> render(
    state: LoadState<out T>,
    onRetry: (() -> Unit)? = null,
    showEmptyContent: Boolean = false,
    loading: @Composable () -> Unit = {},
    content: @Composable (T) -> Unit,
) {
    // Idle and Loading share one slot, and the default loading draws nothing.
    when (state) {
        LoadState.Idle,
        LoadState.Loading -> loading()
        is LoadState.Error -> Column {
            val strings = LocalMeloStrings.current
            // Only the "my" locale gets translated text; every other locale falls back to English.
            val text = if (strings.locale == "my") {
                when ((state as LoadState.Error).failure) {
                    Phase1Failure.TermsRequired -> "စည်းမျဉ်းများကို လက်ခံရန် လိုအပ်ပါသည်။"
                    Phase1Failure.Unauthenticated -> "ဝင်ရောက်မှု သက်တမ်းကုန်သွားပါပြီ။"
                    else -> "ဤစာမျက်နှာကို မရယူနိုင်ပါ။"
                }
            } else {
                when ((state as LoadState.Error).failure) {
                    Phase1Failure.TermsRequired -> "Terms acceptance is required."
                    Phase1Failure.Unauthenticated -> "Your session expired."
                    else -> "Could not load this screen."
                }
            }
            Text(text)
            // The retry button appears only when the caller supplies onRetry.
            onRetry?.also {
                StudioPrimaryAction(if (strings.locale == "my") "ထပ်ကြိုးစားရန်" else "Retry", onClick = it)
            }
        }
        is LoadState.Data<*> -> Column(Modifier.fillMaxSize()) {
            // An empty list shows the placeholder unless showEmptyContent is set. Items that are
            // not a List always reach content, even when empty.
            if (!showEmptyContent && state.items is List<*> && (state.items as List<*>).isEmpty()) {
                val strings = LocalMeloStrings.current
                val text = if (strings.locale == "my") "ပြသရန် အချက်အလက် မရှိသေးပါ။" else "Nothing to show yet."
                Text(text)
            } else {
                // Unchecked cast; the caller must pass Data whose items really are T, or the
                // failure surfaces inside content.
                content(state.items as T)
            }
        }
    }
}

@Composable
private fun ProfileReadFailureNotice(onRetry: () -> Unit) {
    val strings = LocalMeloStrings.current
    Text(
        if (strings.locale == "my") "အကောင့်အချက်အလက်ကို မရယူနိုင်ပါ။" else "Could not load account details.",
        color = MaterialTheme.colorScheme.error,
    )
    StudioPrimaryAction(strings.get(MeloText.Retry), onClick = onRetry)
}

/**
 * The threshold is inclusive, so a 120px drag against a 120px threshold triggers a refresh.
 */
fun shouldTriggerCompanionPullRefresh(dragDistancePx: Float, thresholdPx: Float): Boolean = dragDistancePx >= thresholdPx
