/*
 * Pairs a report id with a range, compared by value as a data class.
 */
package com.garrimex.mobile.feature.growth

data class ReportKey(val id: String, val range: ReportRange)
