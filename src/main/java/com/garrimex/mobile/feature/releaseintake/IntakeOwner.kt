package com.garrimex.mobile.feature.releaseintake

import io.ktor.http.Url
import kotlinx.serialization.Serializable

/**
 * Keeps copy() as private as the constructor, so every instance passes the checks in from().
 */
@ConsistentCopyVisibility
@Serializable
data class IntakeOwner private constructor(
    /** Canonical API origin without a user-info component, path, query, or fragment. */
    val origin: String,
    /** The creator id this intake belongs to. */
    val creatorId: String,
) {
    companion object {
        /** Builds an owner from an http(s) API origin, lowercasing the host and dropping the default port. */
        fun from(apiOrigin: String, creatorId: String): IntakeOwner {
            val parsed = Url(apiOrigin)

            require(
                setOf("https", "http").contains(parsed.protocol.name) &&
                    parsed.host.isNotBlank() &&
                    creatorId.isNotBlank()
            )
            // Origins never carry credentials; user-info makes from() throw.
            require(parsed.user.isNullOrBlank() && parsed.password.isNullOrBlank())

            val defaultPort = if (parsed.protocol.name == "https") 443 else 80
            // Port 443 under https or 80 under http is dropped; 8443 stays as ":8443".
            val explicitPort = if (parsed.port == defaultPort) "" else ":${parsed.port}"
            // IPv6 hosts need brackets in an origin.
            val host = if (parsed.host.contains(':')) "[${parsed.host.lowercase()}]" else parsed.host.lowercase()
            return IntakeOwner(
                origin = "${parsed.protocol.name}://$host$explicitPort",
                creatorId = creatorId,
            )
        }
    }
}
