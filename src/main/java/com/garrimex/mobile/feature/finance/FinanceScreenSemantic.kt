/*
 * Pairs a screen id with a fixed title and a one-sentence body summarising that screen's data.
 */
package com.garrimex.mobile.feature.finance

data class FinanceScreenSemantic(
    val id: String,
    val title: String,
    val body: String,
)
