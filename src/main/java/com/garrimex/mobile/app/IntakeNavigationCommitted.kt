/*
 * Root event recording that intake navigation committed to a destination.
 */
package com.garrimex.mobile.app

internal data class IntakeNavigationCommitted(val destination: AppDestination) : RootEvent
