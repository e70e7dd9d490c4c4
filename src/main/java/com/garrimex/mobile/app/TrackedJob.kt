/*
 * Pairs a coroutine Job with the epoch it is tracked under.
 */
package com.garrimex.mobile.app

import kotlinx.coroutines.Job

internal data class TrackedJob(
    val epoch: Long,
    val job: Job,
)
