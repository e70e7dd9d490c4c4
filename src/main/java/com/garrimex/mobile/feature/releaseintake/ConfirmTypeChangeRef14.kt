/*
 * Wraps a bound reference to the component's confirmTypeChange as a no-argument callback.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("UNCHECKED_CAST")
internal class ConfirmTypeChangeRef14(private val receiver: ReleaseIntakeComponent) : Function0<Unit> by (receiver::confirmTypeChange as Function0<Unit>)
