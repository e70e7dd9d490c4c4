/*
 * Holds one immutable snapshot of release setup state, from draft and input to takedowns and
 * scroll position, most defaulting to null, empty, false or zero.
 */
package com.garrimex.mobile.feature.distribution

data class ReleaseSetupUiState(
    val draft: DistributionDraft? = null,
    val input: ReleaseSetupInput = ReleaseSetupInput(),
    val loading: Boolean = false,
    val saving: Boolean = false,
    val fieldErrors: Map<String, List<String>> = emptyMap(),
    val staleRevision: Int? = null,
    val selectedTrackId: String? = null,
    val takedowns: List<DistributionTakedown> = emptyList(),
    val takedownsLoading: Boolean = false,
    val page: Int = 0,
    val scrollIndex: Int = 0,
    val scrollOffset: Int = 0,
    val entranceMotionConsumed: Boolean = false,
) {
    /**
     * Only null disables it, so a stale revision of 0 still allows reload or compare.
     */
    val canReloadOrCompare: Boolean get() = staleRevision != null
}
