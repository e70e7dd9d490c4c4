package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText

/**
 * A library tab. [wire] is the `category` value; [label] is the default label.
 */
public enum class LibraryCategory(val wire: String, val label: String) {
    My("my", "My releases"),
    Related("related", "Related"),
    Takedown("takedown", "Takedown");

    /**
     * The `when` has no else branch, so adding a category won't compile until it gets a text key.
     */
    fun localized(copy: MeloStrings): String = copy[when (this) {
        My -> MeloText.MyReleases
        Related -> MeloText.Related
        Takedown -> MeloText.Takedown
    }]
}
