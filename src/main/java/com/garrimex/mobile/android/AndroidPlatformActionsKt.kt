@file:JvmName("AndroidPlatformActionsKt")

package com.garrimex.mobile.android

import com.garrimex.mobile.core.platform.ApprovedExternalHosts

/** External hosts Android platform actions may target; taken from the core platform allowlist. */
internal val AndroidPlatformActionAllowedHosts: Set<String> = ApprovedExternalHosts
