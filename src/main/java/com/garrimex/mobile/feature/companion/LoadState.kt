/*
 * Tracks one load as idle, loading, data or failed, so callers can match every case with when.
 */
package com.garrimex.mobile.feature.companion

sealed interface LoadState<out T> {
    /**
     * Because T is declared out and this uses Nothing, one shared object serves as the idle state
     * for any LoadState type.
     */
    data object Idle : LoadState<Nothing>

    data object Loading : LoadState<Nothing>

    data class Data<T>(
        val items: T,
        val page: PageMeta? = null,
        val refreshing: Boolean = false,
    ) : LoadState<T>

    data class Error(val failure: CompanionFailure) : LoadState<Nothing>
}
