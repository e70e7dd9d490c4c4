@file:JvmName("PlatformActionsKt")

package com.garrimex.mobile.core.platform

/** Approved exact public HTTPS hosts. */
val ApprovedMobilePublicHosts: Set<String> = setOf("artist.example")

/** Hosts approved for capability links such as downloaded files. */
val ApprovedExternalHosts: Set<String> = ApprovedMobilePublicHosts
