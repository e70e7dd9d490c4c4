/*
 * Ties an attempt id and generation to a preparing hook and a result callback.
 */
package com.garrimex.mobile.android

import com.garrimex.mobile.feature.distribution.DistributionFileResult

private data class PickerRequest(
  val attemptId: String,
  val generation: Long,
  val onPreparing: () -> Unit,
  val callback: (DistributionFileResult) -> Unit,
)
