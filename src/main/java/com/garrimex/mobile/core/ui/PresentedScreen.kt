package com.garrimex.mobile.core.ui

/** Mutable holder for a presented screen. */
internal class PresentedScreen(
    var value: MeloScreenPresentation,
)
