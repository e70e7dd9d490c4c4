/*
 * Wraps a bound reference to the component's requestStartAgain as a no-argument callback.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("UNCHECKED_CAST")
internal class RequestStartAgainRef16(private val receiver: ReleaseIntakeComponent) : Function0<Unit> by (receiver::requestStartAgain as Function0<Unit>)
