package com.garrimex.mobile.app

/** Entity-local navigation memory. */
internal data class CreatorNavigationSnapshot(val creatorId: String, val history: AppNavigationHistory)
