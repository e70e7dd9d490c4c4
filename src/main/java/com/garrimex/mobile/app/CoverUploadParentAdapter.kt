/*
 * Adapts a DistributionComponent to the CoverUploadParent interface. For intent creation and
 * finalization, it merges the component's separate success and failure callbacks into a single
 * Result callback. A failure value is wrapped in an IllegalStateException.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.CoverCropPreparedUpload
import com.garrimex.mobile.feature.distribution.CoverUploadParent
import com.garrimex.mobile.feature.distribution.DistributionComponent
import com.garrimex.mobile.feature.distribution.DistributionDraft
import com.garrimex.mobile.feature.distribution.DistributionUploadIntent

internal class CoverUploadParentAdapter(
    private val component: DistributionComponent,
) : CoverUploadParent {

    override fun createIntent(
        prepared: CoverCropPreparedUpload,
        onResult: (Result<DistributionUploadIntent>) -> Unit,
    ) {
        component.createCoverUploadIntent(
            prepared,
            { onResult(Result.success(it)) },
            { onResult(Result.failure(IllegalStateException(it))) },
        )
    }

    override fun finalize(
        intent: DistributionUploadIntent,
        onResult: (Result<DistributionDraft>) -> Unit,
    ) {
        // Only the intent's id reaches the component, and no other field of the intent is used
        // here.
        component.finalizeCoverUpload(
            intent.id,
            { onResult(Result.success(it)) },
            { onResult(Result.failure(IllegalStateException(it))) },
        )
    }

    /**
     * Unlike the other two methods, this one is synchronous and returns the component's Boolean
     * unchanged.
     */
    override fun acceptServerDraft(draft: DistributionDraft): Boolean {
        return component.acceptFinalizedDraft(draft)
    }
}
