package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
class IntakeTrackContentTypeFunction(
    private val items: List<IntakeTrack>,
) : Function1<Int, Any?> {
    // The item is still looked up, but no content type is used.
    public override operator fun invoke(index: Int): Any? = items[index].let {
        null
    }
}
