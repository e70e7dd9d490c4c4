/*
 * Holds immutable ranking state, where each kind maps to its selected query and each query maps to
 * an entry with its in-flight request id, last result, error and scroll position. select stamps a
 * new request id from an increasing generation counter and returns the request to send. complete
 * accepts only the reply whose id matches the entry's current id, so stale replies are dropped.
 * scroll writes the position onto whichever query is currently selected for the kind.
 */
package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.network.AppError

/**
 * Estado de los rankings: la consulta seleccionada por cada `RankingKind` y, por cada
 * `RankingQuery`, su propio `RankingEntry` (request en vuelo, resultado, error y scroll).
 */
internal data class RankingsState(
    private val selections: Map<RankingKind, RankingQuery> = emptyMap(),
    private val entries: Map<RankingQuery, RankingEntry> = emptyMap(),
    private val generation: Long = 0,
) {
    /**
     * With no stored selection, the kind's default query RankingQuery(kind) is used, which is also
     * the query home reads.
     */
    fun selected(kind: RankingKind): RankingQuery = selections[kind] ?: RankingQuery(kind)

    fun current(kind: RankingKind): RankingEntry = entries[selected(kind)] ?: RankingEntry()

    fun home(kind: RankingKind): RankingEntry = entries[RankingQuery(kind)] ?: RankingEntry()

    /** Requests still in flight, so a new epoch can send them again under the same ids. */
    fun inFlight(): List<RankingRequest> =
        entries.mapNotNull { (query, entry) -> entry.requestId?.let { RankingRequest(query, it) } }

    fun select(query: RankingQuery, refresh: Boolean = false): RankingTransition {
        val existing = entries[query] ?: RankingEntry()
        val selected = copy(selections = selections + (query.kind to query))
        // The selection changes either way, but no request is issued while one is in flight, or
        // when a result exists and refresh is false.
        if (existing.requestId != null || (!refresh && existing.result != null)) {
            return RankingTransition(selected)
        }
        // Each issued request bumps the counter by one, so generation 4 yields id 5.
        val next = generation + 1
        val pending =
            existing.copy(
                requestId = next,
                error = null,
            )
        return RankingTransition(
            selected.copy(
                entries = entries + (query to pending),
                generation = next,
            ),
            RankingRequest(query, next),
        )
    }

    fun complete(
        request: RankingRequest,
        result: RankingResult? = null,
        error: AppError? = null,
    ): RankingsState {
        // A reply for a query with no entry leaves the state unchanged.
        val existing = entries[request.query] ?: return this
        // Ignora respuestas de peticiones que ya no son la vigente para esta consulta.
        if (existing.requestId != request.id) {
            return this
        }
        return copy(
            entries =
                entries +
                    (
                        request.query to
                            existing.copy(
                                result = result ?: existing.result,
                                requestId = null,
                                error = error,
                            )
                    ),
        )
    }

    fun scroll(
        kind: RankingKind,
        index: Int,
        offset: Int,
    ): RankingsState =
        copy(
            entries =
                entries +
                    (
                        selected(kind) to
                            current(kind).copy(
                                scrollIndex = index.coerceAtLeast(0),
                                scrollOffset = offset.coerceAtLeast(0),
                            )
                    ),
        )
}
