/*
 * Click callback that passes the captured release's id to onRelease.
 */
package com.garrimex.mobile.feature.companion

class ReleaseClickAction(
    private val onRelease: (String) -> Unit,
    private val release: ReleaseCard,
) : () -> Unit {
    override fun invoke() = onRelease(release.id)
}
