/*
 * Wraps ReleaseIntakeComponent.retryDraftLoad as a no-argument callback that retries loading the
 * draft.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldRetryDraftLoad(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.retryDraftLoad()
    }
}
