package com.garrimex.mobile.feature.releaseintake

/** Shows a date picker and passes the picked ISO date to [onPicked]. */
interface IntakeDatePicker {
    /**
     * initialIsoDate may be null; the choice arrives through onPicked, not a return.
     */
    fun show(initialIsoDate: String?, onPicked: (String) -> Unit)
}
