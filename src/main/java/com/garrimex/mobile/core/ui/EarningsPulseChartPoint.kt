/*
 * Holds one chart point's source position, month, optional amount and drawing coordinates.
 */
package com.garrimex.mobile.core.ui

import kotlinx.datetime.LocalDate

internal data class EarningsPulseChartPoint(
    val sourceIndex: Int,
    val month: LocalDate,
    val exactAmount: String?,
    val x: Float,
    val y: Float?,
)
