package com.garrimex.mobile.feature.companion

/** Exception carrying a typed [Phase1Failure]. */
internal class Phase1Exception(val typedFailure: Phase1Failure) : Exception()
