/*
 * Lists the ranking periods, each with a wire string and English label; localized() reads
 * translated text from MeloStrings instead.
 */
package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText

enum class RankingPeriod(val wire: String, val label: String) {
    AllTime("all_time", "All time"),
    ThisMonth("this_month", "This month");

    /**
     * The exhaustive when means every new constant needs a MeloText entry here.
     */
    fun localized(copy: MeloStrings): String = when (this) {
        AllTime -> copy[MeloText.AllTime]
        ThisMonth -> copy[MeloText.ThisMonth]
    }
}
