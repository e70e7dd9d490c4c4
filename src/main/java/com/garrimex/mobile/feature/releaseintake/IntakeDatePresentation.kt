/*
 * Turns an ISO instant string into a short English or Myanmar label: relative time under a week, a
 * calendar date otherwise. savedTime and reviewedTime put a saved or reviewed prefix before that
 * label.
 */
package com.garrimex.mobile.feature.releaseintake

import com.garrimex.mobile.core.ui.MeloStrings
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.Instant

fun intakeDisplayTime(
    value: String,
    myanmar: Boolean,
    now: Instant = Clock.System.now(),
    zone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    val text = IntakeStrings(myanmar)
    val date = MeloStrings(if (myanmar) "my" else "en")
    // A value that Instant.parse rejects yields the unavailable-date text instead of throwing.
    val instant = runCatching { Instant.parse(value) }.getOrNull()
        ?: return text.text("Date unavailable", "ရက်စွဲ မရရှိပါ")
    val elapsed = now - instant
    return when {
        // Timestamps later than now get a calendar date, not a relative label.
        elapsed.isNegative() -> date.date(instant.toLocalDateTime(zone).date)
        elapsed.inWholeMinutes < 1 -> text.text("just now", "ယခုလေးတင်")
        elapsed.inWholeHours < 1 -> {
            val minutes = elapsed.inWholeMinutes
            text.text("$minutes min ago", "လွန်ခဲ့သော ${date.count(minutes.toInt())} မိနစ်")
        }
        // Units truncate, so 90 minutes elapsed gives inWholeHours 1 and the label "1 hr ago".
        elapsed.inWholeDays < 1 -> {
            val hours = elapsed.inWholeHours
            text.text("$hours hr ago", "လွန်ခဲ့သော ${date.count(hours.toInt())} နာရီ")
        }
        elapsed.inWholeDays < 7 -> {
            val days = elapsed.inWholeDays
            val count = date.count(days.toInt())
            text.text(
                if (days == 1L) "1 day ago" else "$days days ago",
                "လွန်ခဲ့သော $count ရက်",
            )
        }
        else -> date.date(instant.toLocalDateTime(zone).date)
    }
}

/**
 * Uses the default clock and system zone, so the label changes as time passes.
 */
fun IntakeStrings.savedTime(value: String): String =
    text("Saved ", "သိမ်းချိန် · ") + intakeDisplayTime(value, myanmar)

fun IntakeStrings.reviewedTime(value: String): String =
    text("Reviewed ", "စစ်ဆေးချိန် · ") + intakeDisplayTime(value, myanmar)
