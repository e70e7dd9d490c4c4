@file:JvmName("AndroidPlatformActionsKt")

package com.garrimex.mobile.android

import com.garrimex.mobile.core.platform.approvedExternalHosts

/** External hosts Android platform actions may target; taken from the core platform allowlist. */
internal val AndroidPlatformActionAllowedHosts: Set<String> = approvedExternalHosts
