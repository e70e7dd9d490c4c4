/*
 * Bundles a RankingQuery with a Long id into one value.
 */
package com.garrimex.mobile.feature.dashboard

data class RankingRequest(val query: RankingQuery, val id: Long)
