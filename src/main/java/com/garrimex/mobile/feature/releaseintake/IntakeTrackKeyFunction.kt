/*
 * Supplies a lazy-list key for each index by passing the index and its track to key.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
class IntakeTrackKeyFunction(
    private val key: Function2<Int, IntakeTrack, Any>,
    private val items: List<IntakeTrack>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
