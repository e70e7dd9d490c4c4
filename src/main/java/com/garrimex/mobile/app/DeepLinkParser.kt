/*
 * Checks a raw deep link and returns its path, normalized to start with a slash, or null when
 * rejected.
 */
package com.garrimex.mobile.app

object DeepLinkParser {
    private val SAFE_ID = Regex("^[A-Za-z0-9_-]+$")

    fun pathForResolution(raw: String): String? {
        if (raw.any(Char::isISOControl) || "?" in raw || "#" in raw || ".." in raw) return null
        if (raw.startsWith("garrimex:///")) return null
        var value = raw.removePrefix("garrimex://")
        if (!value.startsWith("/")) value = "/$value"
        // Rejecting trailing or doubled slashes means the split below finds no empty segments
        // inside the path.
        if (value.endsWith("/") || "//" in value) return null
        val parts = value.split("/").filter { it.isNotEmpty() }
        val ok =
            (parts.size == 1 && parts[0] in setOf("connected-platforms", "platform-rates", "promotion", "chat")) ||
                (parts.size == 2 && parts[0] in setOf("promotion", "chat") && SAFE_ID.matches(parts[1])) ||
                (parts.size == 3 && parts.take(2) == listOf("support", "cases") &&
                    (parts[2] == "new" || SAFE_ID.matches(parts[2])))
        return if (ok) value else null
    }
}
