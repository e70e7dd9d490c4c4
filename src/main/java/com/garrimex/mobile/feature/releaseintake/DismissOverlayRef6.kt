/*
 * Wraps a bound reference to the component's dismissOverlay as a callback.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("UNCHECKED_CAST")
internal class DismissOverlayRef6(private val receiver: ReleaseIntakeComponent) : Function0<Unit> by (receiver::dismissOverlay as Function0<Unit>)
