/*
 * Composition local holding an optional push-settings composable; it is null when nothing is
 * provided.
 */
package com.garrimex.mobile.feature.push

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf

val LocalPushSettings = compositionLocalOf<(@Composable (() -> Unit))?> { null }
