package com.garrimex.mobile.feature.companion

/**
 * The call always runs; only the ProfileSaved event depends on the generation check.
 */
internal suspend inline fun CompanionScreenModel.saveProfileAndNotify(
    ownerGeneration: Long,
    call: suspend () -> Profile,
) {
    val profile = call()
    // A result from an older screen generation is dropped.
    if (ownerGeneration == generation) {
        onEvent(CompanionEvent.ProfileSaved(profile))
    }
}
