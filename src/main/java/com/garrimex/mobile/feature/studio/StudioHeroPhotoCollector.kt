/*
 * Flow collector that passes each emitted Int unchanged to target.selectPhoto, one call per value.
 */
package com.garrimex.mobile.feature.studio

private class StudioHeroPhotoCollector(
    private val target: com.garrimex.mobile.feature.studio.StudioComponent,
) : kotlinx.coroutines.flow.FlowCollector<kotlin.Int> {
    override suspend fun emit(value: kotlin.Int) {
        target.selectPhoto(value)
    }
}
