/*
 * Wraps a bound reference to the component's confirmRevenueScope as a no-argument callback.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("UNCHECKED_CAST")
internal class ConfirmRevenueScopeRef12(private val receiver: ReleaseIntakeComponent) : Function0<Unit> by (receiver::confirmRevenueScope as Function0<Unit>)
