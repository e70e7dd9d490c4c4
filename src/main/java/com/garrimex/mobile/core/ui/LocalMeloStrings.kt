package com.garrimex.mobile.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The strings for the app's chosen language. Without a provider the screens read English, since
 * only the exact locale "my" selects Burmese.
 */
val LocalMeloStrings: ProvidableCompositionLocal<MeloStrings> = staticCompositionLocalOf { MeloStrings("en") }

/** The text of [key] in the language of the nearest [LocalMeloStrings]. */
@Composable
internal fun meloText(key: MeloText): String = LocalMeloStrings.current.get(key)

@Composable
@JvmName("meloTextOfReceiver")
internal fun MeloText.meloText(): String = meloText(this)
