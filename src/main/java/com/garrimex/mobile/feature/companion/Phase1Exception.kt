package com.garrimex.mobile.feature.companion

/** Exception carrying a typed [Phase1Failure]. */
class Phase1Exception(val typedFailure: Phase1Failure) : Exception()
