/*
 * Describes side effects a takedown flow asks to run; being sealed, a handler can match every case
 * exhaustively.
 */
package com.garrimex.mobile.feature.companion

sealed interface TakedownEffect {
    data class Candidates(
        val id: Long,
        val query: String,
        val page: Int,
        val target: String? = null,
        val debounce: Boolean = false,
    ) : TakedownEffect

    data class History(val id: Long, val page: Int) : TakedownEffect
    data class Submit(val id: Long, val command: TakedownCommand) : TakedownEffect
    data class Cancel(val id: Long, val itemId: String) : TakedownEffect
    /**
     * Carries no id or payload, so one shared instance serves every request.
     */
    data object InvalidateLibrary : TakedownEffect
}
