package com.garrimex.mobile.core.config

public object PublicOrigins {
    internal const val production = "https://portal.example"
    /**
     * Must stay equal to the host part of production; nothing derives one from the other.
     */
    internal const val productionHost = "portal.example"
    public val terms: String get() = "$production/members/terms"
    public val privacy: String get() = "$production/members/privacy"
    public val recovery: String get() = "$production/members/password/new"

    // Looks for a port separator in the URL's host part, after any user info.
    public fun hasExplicitPort(url: String): Boolean =
        url.substringAfter("://", "")
            .substringBefore('/')
            .substringBefore('?')
            .substringBefore('#')
            .substringAfterLast('@')
            .contains(':')
}
