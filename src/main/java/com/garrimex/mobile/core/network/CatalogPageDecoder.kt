package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CatalogPage
import com.garrimex.mobile.feature.companion.Phase1Json

/**
 * Decodes a raw response body into a CatalogPage via decodeCatalog.
 */
private class CatalogPageDecoder(
    private val phase1Json: Phase1Json,
) : (String) -> CatalogPage {
    override fun invoke(body: String): CatalogPage = phase1Json.decodeCatalog(body)
}
