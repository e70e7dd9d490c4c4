/*
 * Reports, as a RootEvent, an id, an epoch and an Outcome of Terms.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Terms

internal data class AcceptCompleted(
  val id: Long,
  val epoch: Long,
  val outcome: Outcome<Terms>,
) : RootEvent
