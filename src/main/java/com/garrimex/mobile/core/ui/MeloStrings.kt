/*
 * Supplies locale-dependent display text, where only the locale "my" selects Burmese and any other
 * locale selects English. Lookups for fixed text, counts, known server messages and session codes
 * all branch on that one check, and unknown inputs are returned unchanged. Date helpers parse
 * their input first, then either spell the month and digits in Burmese or defer to DateFormatter.
 * Malformed input falls back to the raw string instead of failing.
 */
package com.garrimex.mobile.core.ui

import com.garrimex.mobile.core.format.DateFormatter
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

data class MeloStrings(
    val locale: String,
) {
    /**
     * Returns the Burmese field of the key for "my", otherwise the English field.
     */
    internal operator fun get(key: MeloText): String = if (locale == "my") key.my else key.en

    // Renders the number with Myanmar digits for the Burmese locale.
    fun count(value: Int): String =
        if (locale == "my") {
            value.toString().map { character ->
                val digit = character.digitToIntOrNull()
                // Characters that are not digits, such as a leading minus sign, pass through
                // unchanged, so -42 keeps its '-' and only 4 and 2 are mapped.
                if (digit == null) character else "၀၁၂၃၄၅၆၇၈၉"[digit]
            }.joinToString("")
        } else {
            value.toString()
        }

    /**
     * English uses the singular only when the value is exactly 1, so 0 gives "0 releases". The
     * Burmese form embeds count(value) and has no plural split.
     */
    fun releases(value: Int): String =
        if (locale == "my") "ဖြန့်ချိမှု ${count(value)} ခု" else if (value == 1) "1 release" else "$value releases"

    fun tracks(value: Int): String =
        if (locale == "my") "သီချင်း ${count(value)} ပုဒ်" else if (value == 1) "1 track" else "$value tracks"

    /**
     * Matching is on the exact English sentence, so any change in wording falls through to else
     * and is shown in English. Some different messages share one translation.
     */
    fun accountMessage(value: String): String = if (locale == "my") when (value) {
        "Downloads are unavailable on this device." -> "ဤစက်တွင် ဒေါင်းလုဒ် ဝန်ဆောင်မှု မရှိပါ။"
        "No download service is available on this device." -> "ဤစက်တွင် ဒေါင်းလုဒ် ဝန်ဆောင်မှု မရှိပါ။"
        "The download could not be started on this device." -> "ဤစက်တွင် ဒေါင်းလုဒ် မစတင်နိုင်ပါ။"
        "Download started." -> "ဒေါင်းလုဒ် စတင်ပါပြီ။"
        "The download link is invalid." -> "ဒေါင်းလုဒ်လင့်ခ် မမှန်ကန်ပါ။"
        "The download name is invalid." -> "ဒေါင်းလုဒ်ဖိုင်အမည် မမှန်ကန်ပါ။"
        "Links containing credentials cannot be opened." -> "အကောင့်အချက်အလက် ပါဝင်သော လင့်ခ်ကို မဖွင့်နိုင်ပါ။"
        "This HTTPS port is not allowed." -> "ဤ HTTPS port ကို အသုံးပြုခွင့် မရှိပါ။"
        "Sharing is unavailable on this device." -> "ဤစက်တွင် မျှဝေမှုကို မဖွင့်နိုင်ပါ။"
        "Nothing is available to share." -> "မျှဝေရန် အချက်အလက် မရှိပါ။"
        "Sharing could not be opened." -> "ဤစက်တွင် မျှဝေမှုကို မဖွင့်နိုင်ပါ။"
        "No app is available to open this link." -> "ဤလင့်ခ်ကို ဖွင့်ရန် အက်ပ် မရှိပါ။"
        "Only secure HTTPS links can be opened." -> "လုံခြုံသော HTTPS လင့်ခ်များကိုသာ ဖွင့်နိုင်ပါသည်။"
        "This link cannot be opened on this device." -> "ဤစက်တွင် လင့်ခ်ကို မဖွင့်နိုင်ပါ။"
        "This link is invalid." -> "ဤလင့်ခ် မမှန်ကန်ပါ။"
        "This link is not from an approved service." -> "ဤလင့်ခ်သည် ခွင့်ပြုထားသော ဝန်ဆောင်မှုမှ မဟုတ်ပါ။"
        "This link does not include a destination." -> "ဤလင့်ခ်တွင် သွားရမည့်နေရာ မပါပါ။"
        "Nothing is available to copy." -> "ကူးယူရန် အချက်အလက် မရှိပါ။"
        "The text could not be copied." -> "စာသားကို မကူးယူနိုင်ပါ။"
        "Clipboard access is unavailable on this device." -> "ဤစက်တွင် ကလစ်ဘုတ်ကို မသုံးနိုင်ပါ။"
        "This action is not available on this device." -> "ဤလုပ်ဆောင်ချက်ကို ဤစက်တွင် မသုံးနိုင်ပါ။"
        "No compatible app is available to share this." -> "မျှဝေနိုင်သော အက်ပ် မရှိပါ။"
        "Share options opened." -> "မျှဝေရန် ရွေးချယ်စရာများ ဖွင့်ထားသည်။"
        "Muziclinks could not be loaded. Retry." -> "Muziclink များကို မရယူနိုင်ပါ။ ထပ်ကြိုးစားပါ။"
        "Muziclinks could not be refreshed. Retry." -> "Muziclink များကို ပြန်မရယူနိုင်ပါ။ ထပ်ကြိုးစားပါ။"
        "Profile updated." -> "ပရိုဖိုင်ကို သိမ်းဆည်းပြီးပါပြီ။"
        "Profile could not be updated." -> "ပရိုဖိုင်ကို မသိမ်းနိုင်ပါ။"
        "Copied to clipboard." -> "ကလစ်ဘုတ်သို့ ကူးယူပြီးပါပြီ။"
        "Opening link." -> "လင့်ခ် ဖွင့်နေသည်။"
        "Opening app." -> "အက်ပ် ဖွင့်နေသည်။"
        else -> value
    } else value

    /**
     * Unrecognised method codes are shown as the raw code.
     */
    fun sessionMethod(value: String): String = if (locale == "my") when (value) {
        "password" -> "စကားဝှက်"
        "google" -> "Google"
        "password_change" -> "စကားဝှက် ပြောင်းလဲမှု"
        else -> value
    } else value

    fun sessionReason(value: String): String = if (locale == "my") when (value) {
        "logout" -> "အကောင့်မှ ထွက်ထားသည်"
        "security_revoked" -> "လုံခြုံရေးအတွက် ဝင်ရောက်ခွင့် ပိတ်ထားသည်"
        "device_revoked" -> "စက်မှ ဝင်ရောက်ခွင့် ပိတ်ထားသည်"
        "session_replaced" -> "ဝင်ရောက်မှုအသစ်ဖြင့် အစားထိုးထားသည်"
        "google_disconnected" -> "Google ချိတ်ဆက်မှု ဖြုတ်ထားသည်"
        "google_disabled" -> "Google ဝင်ရောက်မှု ပိတ်ထားသည်"
        else -> value
    } else value

    fun date(value: String): String {
        return try {
            // Only the first ten characters are parsed, so a full timestamp with a leading
            // yyyy-MM-dd part still formats as a date.
            val date = LocalDate.parse(value.take(10))
            // The zero-based month ordinal indexes myMonths, whose order must start at January.
            if (locale == "my") "${count(date.day)} ${myMonths[date.month.ordinal]} ${count(date.year)}"
            else DateFormatter.format(date)
        } catch (_: IllegalArgumentException) {
            value
        }
    }

    fun date(date: LocalDate): String =
        if (locale == "my") {
            "${count(date.day)} ${myMonths[date.month.ordinal]} ${count(date.year)}"
        } else {
            DateFormatter.format(date)
        }

    fun dateTime(value: String): String {
        // Accepts hh:mm with optional seconds and fraction, followed by Z or ±hh:mm. Any other
        // shape is returned unchanged.
        val match = Regex(
            "^(\\d{4}-\\d{2}-\\d{2})T(\\d{2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?)(Z|[+-]\\d{2}:\\d{2})$",
        ).matchEntire(value) ?: return value
        val date = match.groupValues[1]
        // The pattern alone would let through values such as month 13 or hour 25. The parsed
        // Instant is discarded, and this parse only rejects such values.
        runCatching { Instant.parse(value) }.getOrElse { return value }
        val time = if (locale == "my") {
            // Converts character by character, so colons and the dot stay in place.
            match.groupValues[2].map { character ->
                val digit = character.digitToIntOrNull()
                if (digit == null) character else "၀၁၂၃၄၅၆၇၈၉"[digit]
            }.joinToString("")
        } else {
            match.groupValues[2]
        }
        val rawOffset = match.groupValues[3]
        // The offset is shown as written and the time is not converted to another zone. Only Z is
        // relabelled as UTC.
        val offset = if (rawOffset == "Z") "UTC" else rawOffset
        // For "…T09:30Z" in English, this yields "<formatted date> · 09:30 UTC".
        return "${date(date)} · $time $offset"
    }

    fun month(value: String): String = try {
        // Expects "yyyy-MM" and appends a first day so that LocalDate can parse it.
        val date = LocalDate.parse("$value-01")
        if (locale == "my") "${myMonths[date.month.ordinal]} ${count(date.year)}"
        else "${englishMonths[date.month.ordinal]} ${date.year}"
    } catch (_: IllegalArgumentException) {
        value
    }

    fun monthName(number: Int, short: Boolean = false): String {
        // number is 1-based (1 to 12). The Burmese branch ignores short.
        if (locale == "my") return myMonths[number - 1]
        val english = englishMonths[number - 1]
        // Short English names are the first three letters, for example 9 gives "Sep".
        return if (short) english.take(3) else english
    }
}

private val myMonths = listOf("ဇန်နဝါရီ", "ဖေဖော်ဝါရီ", "မတ်", "ဧပြီ", "မေ", "ဇွန်", "ဇူလိုင်", "သြဂုတ်", "စက်တင်ဘာ", "အောက်တိုဘာ", "နိုဝင်ဘာ", "ဒီဇင်ဘာ")
private val englishMonths = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
