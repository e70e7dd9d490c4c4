package com.garrimex.mobile.feature.companion

/** Exception carrying a typed [CompanionFailure]. */
class CompanionException(val typedFailure: CompanionFailure) : Exception()
