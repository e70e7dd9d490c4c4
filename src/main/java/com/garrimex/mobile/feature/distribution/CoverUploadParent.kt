/*
 * Server steps for the coordinator: create an upload intent, finalize it into a draft, and accept
 * or reject returned drafts.
 */
package com.garrimex.mobile.feature.distribution

interface CoverUploadParent {
    fun createIntent(
        prepared: CoverCropPreparedUpload,
        onResult: (Result<DistributionUploadIntent>) -> Unit,
    )

    fun acceptServerDraft(draft: DistributionDraft): Boolean

    fun finalize(intent: DistributionUploadIntent, onResult: (Result<DistributionDraft>) -> Unit)
}
