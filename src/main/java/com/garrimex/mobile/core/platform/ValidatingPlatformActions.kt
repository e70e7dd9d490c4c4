package com.garrimex.mobile.core.platform

import com.garrimex.mobile.core.config.PublicOrigins

import io.ktor.http.URLParserException
import io.ktor.http.Url

/**
 * Common fail-closed boundary. It validates immediately before calling a platform side effect and
 * therefore does not trust any earlier validation performed by the invoking feature.
 */
class ValidatingPlatformActions(
    private val executor: PlatformActionExecutor,
    private val allowedHttpsHosts: Set<String> = ApprovedExternalHosts,
) : PlatformActions {

    override fun copy(text: String, label: String): PlatformActionResult {
        if (text.isBlank() || label.isBlank()) return invalid("Nothing is available to copy.")
        return executor.copy(text, label)
    }

    override fun share(text: String, title: String): PlatformActionResult {
        if (text.isBlank() || title.isBlank()) return invalid("Nothing is available to share.")
        return executor.share(text, title)
    }

    override fun shareTo(
        destination: ShareDestination,
        url: String,
        title: String,
    ): PlatformActionResult {
        // Any host is accepted here, as for openHttps; a bad url is reported before a blank title.
        validateUserInitiatedHttps(url)?.let { return invalid(it) }
        if (title.isBlank()) return invalid("Nothing is available to share.")
        return executor.shareTo(destination, url, title)
    }

    // User-initiated links are not pinned to approved hosts; only the external-URL invariants are
    // enforced before the operating system receives the link.
    override fun openHttps(url: String): PlatformActionResult {
        validateUserInitiatedHttps(url)?.let { return invalid(it) }
        return executor.openHttps(url)
    }

    override fun emailSupport(email: String): PlatformActionResult {
        // The length cap is checked first; matches() must cover the whole string, so the pattern
        // needs no anchors.
        if (email.length > 254 || !email.matches(SUPPORT_EMAIL_PATTERN)) {
            return invalid("The support email is invalid.")
        }
        return executor.emailSupport(email)
    }

    override fun dialSupport(phone: String): PlatformActionResult {
        if (!phone.matches(SUPPORT_PHONE_PATTERN)) {
            return invalid("The support phone number is invalid.")
        }
        return executor.dialSupport(phone)
    }

    override fun openDownloadedFile(url: String, suggestedName: String): PlatformActionResult {
        // Rejecting both separators keeps the name a single segment; it is checked before the url,
        // so its error is reported first.
        if (suggestedName.isBlank() ||
            suggestedName.contains('/') ||
            suggestedName.contains('\\')
        ) {
            return invalid("The download name is invalid.")
        }
        // Unlike opened links, download urls must be on allowedHttpsHosts.
        validateCapabilityHttps(url)?.let { return invalid(it) }
        return executor.openDownloadedFile(url, suggestedName)
    }

    private fun validateUserInitiatedHttps(value: String): String? = validateHttps(
        value = value,
        approvedHosts = null,
    )

    private fun validateCapabilityHttps(value: String): String? = validateHttps(
        value = value,
        approvedHosts = allowedHttpsHosts,
    )

    // An intentional HTTPS link must name an explicit destination, not just the service root.
    private fun validateHttps(value: String, approvedHosts: Set<String>?): String? = try {
        val url = Url(value)
        when {
            // Checks run in order and the first failing one supplies the message.
            url.protocol.name != "https" -> "Only secure HTTPS links can be opened."
            url.user != null || url.password != null ->
                "Links containing credentials cannot be opened."
            // Reads the raw text, since a parsed Url reports a default port even when none was
            // written.
            PublicOrigins.hasExplicitPort(value) -> "This HTTPS port is not allowed."
            url.host.isBlank() -> "This link is invalid."
            approvedHosts != null && url.host !in approvedHosts ->
                "This link is not from an approved service."
            url.encodedPath.isBlank() || url.encodedPath == "/" ->
                "This link does not include a destination."
            else -> null
        }
    } catch (_: URLParserException) {
        "This link is invalid."
    } catch (_: IllegalArgumentException) {
        "This link is invalid."
    }

    private fun invalid(message: String): PlatformActionResult.Failure = PlatformActionResult.Failure(message)

    private companion object {
        // Comma, semicolon, angle brackets, whitespace, and any second `@` fall outside the
        // alphabet, so the value can never carry a list, a header, or a nested address.
        val SUPPORT_EMAIL_PATTERN = Regex(
            """[A-Za-z0-9._%+\-]+@[A-Za-z0-9.\-]+\.[A-Za-z]{2,}""",
        )

        // Digits with optional separators and an optional leading `+`.
        val SUPPORT_PHONE_PATTERN = Regex("""\+?[0-9][0-9 ()\-]{3,30}""")
    }
}
