package com.garrimex.mobile.core.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class MeloStringsTest {
    private val english = MeloStrings("en")
    private val burmese = MeloStrings("my")

    @Test
    fun onlyTheExactMyLocaleSelectsBurmese() {
        assertEquals("သိမ်းရန်", burmese[MeloText.Save])
        assertEquals("Save", english[MeloText.Save])
        assertEquals("Save", MeloStrings("my-MM")[MeloText.Save])
        assertEquals("Save", MeloStrings("MY")[MeloText.Save])
    }

    @Test
    fun burmeseCountsUseMyanmarDigitsAndKeepTheSign() {
        assertEquals("-၄၂", burmese.count(-42))
        assertEquals("-42", english.count(-42))
    }

    @Test
    fun englishIsSingularOnlyForExactlyOne() {
        assertEquals("1 release", english.releases(1))
        assertEquals("0 releases", english.releases(0))
        assertEquals("2 tracks", english.tracks(2))
        assertEquals("သီချင်း ၁ ပုဒ်", burmese.tracks(1))
    }

    @Test
    fun datesReadOnlyTheDatePartAndFallBackToTheRawText() {
        assertEquals("5 Mar 2026", english.date("2026-03-05T10:00:00Z"))
        assertEquals("၅ မတ် ၂၀၂၆", burmese.date("2026-03-05"))
        assertEquals("not a date", english.date("not a date"))
    }

    @Test
    fun dateTimesNeedAnOffsetAndShowZAsUtc() {
        assertEquals("5 Mar 2026 · 09:30:00 UTC", english.dateTime("2026-03-05T09:30:00Z"))
        assertEquals("5 Mar 2026 · 09:30:15 +06:30", english.dateTime("2026-03-05T09:30:15+06:30"))
        assertEquals("2026-03-05T09:30", english.dateTime("2026-03-05T09:30"))
        assertEquals("2026-13-05T09:30:00Z", english.dateTime("2026-13-05T09:30:00Z"))
    }

    @Test
    fun monthsUseFullEnglishNamesUnlessShort() {
        assertEquals("March 2026", english.month("2026-03"))
        assertEquals("Mar", english.monthName(3, short = true))
        assertEquals("မတ်", burmese.monthName(3, short = true))
    }
}
