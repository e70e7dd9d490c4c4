/*
 * Holds one report's id, kind, title, period and amount as a plain value.
 */
package com.garrimex.mobile.feature.finance

data class ReportItem(val id: String, val kind: String, val title: String, val period: String, val amountMmk: Long)
