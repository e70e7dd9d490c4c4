/*
 * No-argument function value that tells the route coordinator the editor is done.
 */
package com.garrimex.mobile.app

internal class EditorDoneAction(
    private val coordinator: DistributionRouteCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.editorDone()
    }
}
