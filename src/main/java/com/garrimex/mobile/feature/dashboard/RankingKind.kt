/*
 * Lists the ranking categories, each with a wire string and fixed English title; localized()
 * instead reads translated text from MeloStrings.
 */
package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText

enum class RankingKind(val wire: String, val title: String) {
    Tracks("tracks", "Top tracks"),
    Platforms("platforms", "Top platforms");

    /**
     * The exhaustive when means every new constant needs a MeloText entry here.
     */
    fun localized(copy: MeloStrings): String = when (this) {
        Tracks -> copy[MeloText.TopTracks]
        Platforms -> copy[MeloText.TopPlatforms]
    }
}
