package com.garrimex.mobile.android

/**
 * This device's push switch as the settings row shows it: on, waiting for the system permission,
 * or a change still being applied. Every field defaults to false, the state before anything is
 * known.
 */
internal data class DevicePushState(
    val enabled: Boolean = false,
    val needsPermission: Boolean = false,
    val pending: Boolean = false,
) {
    /** True while a change is being applied, so the switch can't be toggled again meanwhile. */
    val busy: Boolean get() = pending

    /** True when push could not be turned on, so the row asks the user to check the settings. */
    val failed: Boolean get() = needsPermission
}
