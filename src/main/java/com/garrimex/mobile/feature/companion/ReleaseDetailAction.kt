/*
 * Lists the header actions of the detail screen with their display labels; only Back exists.
 */
package com.garrimex.mobile.feature.companion

enum class ReleaseDetailAction(val label: String) {
    Back("Back"),
}
