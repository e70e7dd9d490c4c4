/*
 * Wraps CompanionJson as a (String) -> CatalogPage function; each body is decoded by
 * decodeCatalog, the same call CatalogPageDecoder makes.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CatalogPage
import com.garrimex.mobile.feature.companion.CompanionJson

private class LibraryCatalogPageDecoder(
    private val companionJson: CompanionJson,
) : (String) -> CatalogPage {
    override fun invoke(body: String): CatalogPage =
        companionJson.decodeCatalog(body)
}
