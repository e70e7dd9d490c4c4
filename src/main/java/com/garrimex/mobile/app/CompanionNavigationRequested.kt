/*
 * Wraps a companion navigation request so it can travel as a root event.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.companion.CompanionNavigation

/**
 * Being a data class, two events with equal navigation values compare equal.
 */
internal data class CompanionNavigationRequested(val navigation: CompanionNavigation) : RootEvent
