package com.garrimex.mobile.core.format

import kotlinx.datetime.LocalDate

object DateFormatter {
    // Falls back to the raw text when it is not an ISO date.
    fun format(value: String): String =
        try {
            format(LocalDate.parse(value))
        } catch (e: IllegalArgumentException) {
            value
        }

    /**
     * MONTHS is indexed by month ordinal, so it must hold twelve names starting with January.
     */
    fun format(value: LocalDate): String =
        "${value.day} ${MONTHS[value.month.ordinal]} ${value.year}"

    fun formatMonth(value: LocalDate): String =
        "${MONTHS[value.month.ordinal]} ${value.year}"
}

private val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
