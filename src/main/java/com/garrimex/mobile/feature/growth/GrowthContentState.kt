/*
 * Holds the possible states of growth content, from loading through several failure kinds to a
 * loaded value.
 */
package com.garrimex.mobile.feature.growth

/**
 * Because T is covariant, each Nothing-typed state fits any GrowthContentState<T>.
 */
sealed interface GrowthContentState<out T> {
    data object Loading : GrowthContentState<Nothing>

    data class Empty(
        val message: String,
    ) : GrowthContentState<Nothing>

    data class Error(
        val message: String,
        val requestId: String? = null,
    ) : GrowthContentState<Nothing>

    data class Unavailable(
        val message: String,
    ) : GrowthContentState<Nothing>

    data class Unauthorized(
        val message: String = "Your session has ended.",
    ) : GrowthContentState<Nothing>

    /**
     * A refresh keeps the old value shown, reporting progress through refreshing and a failed
     * refresh through failure.
     */
    data class Content<T>(
        val value: T,
        val refreshing: Boolean = false,
        val failure: GrowthRefreshFailure? = null,
    ) : GrowthContentState<T>
}
