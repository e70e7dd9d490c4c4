package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CatalogPage
import com.garrimex.mobile.feature.companion.Phase1Json

/**
 * Uses the same decodeCatalog call as CatalogPageDecoder, under a separate type.
 */
private class LibraryCatalogPageDecoder(
    private val phase1Json: Phase1Json,
) : (String) -> CatalogPage {
    override fun invoke(body: String): CatalogPage =
        phase1Json.decodeCatalog(body)
}
