package com.garrimex.mobile.feature.companion

/** Test tags of the companion screens; [scopeFor] ties a tag to the screen that shows it. */
internal enum class CompanionCopy(val tag: String) {
    NOTIFICATIONS("notifications"),
    NOTIFICATION("notification"),
    ;

    fun scopeFor(screen: String): String = "$screen/$tag"
}
