/*
 * Adapts RootComponent to a one-argument callback that passes each CompanionEvent straight to
 * onCompanionEvent.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.companion.CompanionEvent

private class CompanionEventHandler(
    private val root: RootComponent,
) : (CompanionEvent) -> Unit {
    override fun invoke(event: CompanionEvent) = root.onCompanionEvent(event)
}
