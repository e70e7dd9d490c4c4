/*
 * Display data for a statement calendar: title, year label, month entries and a callout.
 */
package com.garrimex.mobile.feature.finance

data class StatementCalendarPublicationContract(
    val title: String,
    val yearLabel: String,
    val months: List<StatementCalendarMonth>,
    val callout: String
)
