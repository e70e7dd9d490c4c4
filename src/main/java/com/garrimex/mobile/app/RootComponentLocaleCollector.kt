/*
 * A flow collector that turns each account locale state into a LocaleAuthorityChanged event
 * carrying only its locale and passes it to onEvent.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.auth.AccountLocaleState
import kotlinx.coroutines.flow.FlowCollector

private class RootComponentLocaleCollector(
    private val component: RootComponent,
) : FlowCollector<AccountLocaleState> {
    override suspend fun emit(value: AccountLocaleState) {
        component.onEvent(RootEvent.LocaleAuthorityChanged(value.locale))
    }
}
