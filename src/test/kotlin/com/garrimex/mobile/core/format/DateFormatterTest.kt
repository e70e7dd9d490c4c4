/*
 * Checks that DateFormatter shows ISO dates as day, short month and year, shows months as short
 * month and year, and returns any other text unchanged, including an impossible calendar date.
 */
package com.garrimex.mobile.core.format

import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class DateFormatterTest {
    @Test
    fun isoDatesShowDayShortMonthAndYear() {
        assertEquals("9 Jan 2026", DateFormatter.format("2026-01-09"))
        assertEquals("Dec 2025", DateFormatter.formatMonth(LocalDate(2025, 12, 31)))
    }

    @Test
    fun textThatIsNotAnIsoDateIsShownAsItIs() {
        assertEquals("soon", DateFormatter.format("soon"))
        assertEquals("2026-02-30", DateFormatter.format("2026-02-30"))
    }
}
