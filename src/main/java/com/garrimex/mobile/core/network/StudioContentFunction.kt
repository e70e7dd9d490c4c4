/*
 * Exposes StudioJson.content as a function from a body string to StudioContent; the studio load
 * call passes it to growthGet.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.studio.StudioContent
import com.garrimex.mobile.feature.studio.StudioJson

internal class StudioContentFunction(private val json: StudioJson) : (String) -> StudioContent {
    override fun invoke(value: String): StudioContent = json.content(value)
}
