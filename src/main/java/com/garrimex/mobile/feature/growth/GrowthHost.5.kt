package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.util.concurrent.CancellationException

/**
 * Keeps the last value loaded for [identity] and shows it while a new load for [refresh] runs.
 * Before the first answer the screen shows the loading state.
 */
@Composable
private fun <T> loadRetainedState(
    identity: Any?,
    refresh: Any?,
    loader: suspend () -> T,
): GrowthContentState<T> {
    // Keyed on identity only, so a change of refresh keeps the last value, while a new identity
    // starts again from null and shows Loading.
    val cache = remember(identity) { mutableStateOf<T?>(null) }
    return loadState(
        key = listOf(identity, refresh),
        cached = cache.value,
        loader = loader,
        onLoaded = remember(cache) { { value: T -> cache.value = value } },
    )
}

// A failed refresh keeps the last loaded result and marks it with the failure message; without a
// previous result the screen shows an error. Cancellation is passed on unchanged.
@Composable
private fun <T> loadState(
    key: Any?,
    cached: T?,
    loader: suspend () -> T,
    onLoaded: (T) -> Unit,
    failureMessage: String = "This screen could not be refreshed. Your previous results are still shown.",
): GrowthContentState<T> {
    // A new key starts from the cached value if there is one, otherwise from Loading.
    val state = remember(key) {
        mutableStateOf<GrowthContentState<T>>(
            if (cached != null) GrowthContentState.Content(cached) else GrowthContentState.Loading
        )
    }
    LaunchedEffect(key) {
        if (cached != null) state.value = GrowthContentState.Content(cached, refreshing = true)
        state.value = try {
            GrowthContentState.Content(loader()).also { onLoaded(it.value) }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            cached?.let { trusted ->
                GrowthContentState.Content(
                    value = trusted,
                    failure = GrowthRefreshFailure(failureMessage),
                )
            } ?: GrowthContentState.Error("This screen could not be loaded.")
        }
    }
    return state.value
}

/**
 * Keeps a completed Growth view responsive after leaving and returning. A blocking first load has no
 * cached value to pass in and therefore remains blocking; every later refresh preserves the content,
 * and a failed refresh is reported through [onRefreshFailed].
 */
@Composable
private fun <T> loadCachedState(
    key: Any?,
    cached: GrowthContentState.Content<T>?,
    loader: suspend () -> T,
    onLoaded: (T) -> Unit,
    onRefreshFailed: () -> Unit,
    failureMessage: String,
): GrowthContentState<T> {
    val state = remember(key) {
        mutableStateOf<GrowthContentState<T>>(cached ?: GrowthContentState.Loading)
    }
    LaunchedEffect(key) {
        // Clears any earlier failure so only the outcome of this refresh is shown.
        if (cached != null) state.value = cached.copy(refreshing = true, failure = null)
        state.value = try {
            GrowthContentState.Content(loader()).also { onLoaded(it.value) }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            if (cached != null) {
                // Called only when a previous result is kept; a failed first load just shows
                // Error.
                onRefreshFailed()
                cached.copy(refreshing = false, failure = GrowthRefreshFailure(failureMessage))
            } else {
                GrowthContentState.Error("This screen could not be loaded.")
            }
        }
    }
    return state.value
}

private fun <T, R> GrowthContentState<T>.map(transform: (T) -> R): GrowthContentState<R> =
    when (this) {
        // Only Content holds a value; its refreshing and failure flags are carried over unchanged.
        GrowthContentState.Loading -> GrowthContentState.Loading
        is GrowthContentState.Content -> GrowthContentState.Content(
            value = transform(value),
            refreshing = refreshing,
            failure = failure,
        )
        is GrowthContentState.Empty -> this
        is GrowthContentState.Error -> this
        is GrowthContentState.Unauthorized -> this
        is GrowthContentState.Unavailable -> this
    }
