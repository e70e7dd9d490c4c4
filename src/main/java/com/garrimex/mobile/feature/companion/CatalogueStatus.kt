/*
 * Maps catalogue states to the strings used on the wire and to display labels, and turns incoming
 * strings back into states through fromWire.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText

enum class CatalogueStatus(val wire: String, val label: String) {
    Draft("draft", "Draft"),
    InReview("in_review", "In review"),
    Live("live", "Live"),
    Requested("requested", "Requested"),
    TakenDown("taken_down", "Taken down"),
    Scheduled("scheduled", "Scheduled"),
    InProgress("in_progress", "In progress"),
    ;

    /**
     * Unlike label, which is fixed English, this looks up each state in the supplied string table;
     * the exhaustive when means a new constant needs a line here.
     */
    fun localized(copy: MeloStrings): String = when (this) {
        Draft -> copy.get(MeloText.Draft)
        InReview -> copy.get(MeloText.InReview)
        Live -> copy.get(MeloText.Live)
        Requested -> copy.get(MeloText.Requested)
        TakenDown -> copy.get(MeloText.TakenDown)
        Scheduled -> copy.get(MeloText.Scheduled)
        InProgress -> copy.get(MeloText.InProgress)
    }

    companion object {
        /**
         * The match on wire is exact and case-sensitive; a null or unknown value gives null rather
         * than throwing.
         */
        fun fromWire(value: String?): CatalogueStatus? = entries.firstOrNull { it.wire == value }
    }
}
