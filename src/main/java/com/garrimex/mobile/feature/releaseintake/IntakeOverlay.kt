/*
 * Enumerates seven overlay values, None among them; a variable holds one.
 */
package com.garrimex.mobile.feature.releaseintake

enum class IntakeOverlay {
    None,
    Resume,
    Leave,
    Discard,
    StartAgain,
    ConfirmRevenueScope,
    ConfirmTypeChange,
}
