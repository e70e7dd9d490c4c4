/*
 * Holds one snapshot of the studio screen's state. Every field has a default, so StudioState()
 * gives an empty, idle starting value.
 */
package com.garrimex.mobile.feature.studio

internal data class StudioState(
    val owner: String? = null,
    val epoch: Long = 0,
    val locale: String = "en",
    val content: StudioContent? = null,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    val photo: Int = 0,
    val scroll: Int = 0,
    val request: Long = 0,
    val generation: Long = 0,
)
