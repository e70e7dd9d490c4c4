/*
 * Adapts CompanionJson into a (String) -> CatalogPage function that decodes a catalog response
 * body through decodeCatalog.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CatalogPage
import com.garrimex.mobile.feature.companion.CompanionJson

private class CatalogPageDecoder(
    private val companionJson: CompanionJson,
) : (String) -> CatalogPage {
    override fun invoke(body: String): CatalogPage = companionJson.decodeCatalog(body)
}
