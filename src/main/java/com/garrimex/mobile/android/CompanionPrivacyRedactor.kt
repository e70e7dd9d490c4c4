/*
 * Masks sensitive substrings by applying regex replacements in order, covering bearer tokens,
 * push_token values, X-Amz query parameters, expires values, attachment_metadata braces, dotted
 * four-part numbers and location values.
 */
package com.garrimex.mobile.android

object CompanionPrivacyRedactor {
    /**
     * Captured prefixes are kept through $1, so "?X-Amz-Signature=abc&x=1" becomes
     * "?[REDACTED]=[REDACTED]&x=1" and the separators stay intact.
     */
    fun redact(value: String): String =
        value
            .replace(Regex("Bearer\\s+[^\\s]+", RegexOption.IGNORE_CASE), "Bearer [REDACTED]")
            .replace(Regex("(push_token=)[^\\s&]+", RegexOption.IGNORE_CASE), "$1[REDACTED]")
            .replace(Regex("([?&])X-Amz-[A-Za-z0-9_-]+=[^\\s&]+", RegexOption.IGNORE_CASE), "$1[REDACTED]=[REDACTED]")
            .replace(Regex("([?&])expires=[^\\s&]+", RegexOption.IGNORE_CASE), "$1expires=[REDACTED]")
            .replace(
                Regex("attachment_metadata=\\{[^\\n]*\\}", RegexOption.IGNORE_CASE),
                "attachment_metadata=[REDACTED]",
            )
            .replace(Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b"), "[REDACTED_IP]")
            .replace(Regex("\\blocation=[^\\s]+", RegexOption.IGNORE_CASE), "location=[REDACTED]")
}
