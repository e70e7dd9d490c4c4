/*
 * Wraps a bound reference to the component's saveAndLeave as a callback.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("UNCHECKED_CAST")
internal class SaveAndLeaveRef7(private val receiver: ReleaseIntakeComponent) : Function0<Unit> by (receiver::saveAndLeave as Function0<Unit>)
