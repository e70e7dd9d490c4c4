/*
 * Each start call forwards one load request to the rights editor component.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.RightsEditorComponent

internal class RightsLoader(
    private val rightsComponent: RightsEditorComponent,
) {
    fun start() {
        rightsComponent.load()
    }
}
