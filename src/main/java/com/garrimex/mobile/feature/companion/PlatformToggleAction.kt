/*
 * Click callback that sends a PlatformToggled event carrying the captured platform's id.
 */
package com.garrimex.mobile.feature.companion

class PlatformToggleAction(
    private val onEvent: (LibraryEvent) -> Unit,
    private val platform: LibraryPlatform,
) : () -> Unit {
    override fun invoke() = onEvent(LibraryEvent.PlatformToggled(platform.id))
}
