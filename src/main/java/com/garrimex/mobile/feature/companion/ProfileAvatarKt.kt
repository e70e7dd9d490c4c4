/*
 * Exposes an optional avatar picker to composition, which is null when nothing provides one.
 */
@file:JvmName("ProfileAvatarKt")

package com.garrimex.mobile.feature.companion

import androidx.compose.runtime.staticCompositionLocalOf

val LocalProfileAvatarPicker = staticCompositionLocalOf<ProfileAvatarPicker?> { null }
