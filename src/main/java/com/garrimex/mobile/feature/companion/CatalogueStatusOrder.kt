/*
 * Ranks catalogue statuses by ordinal, so earlier-declared statuses sort first.
 */
package com.garrimex.mobile.feature.companion

class CatalogueStatusOrder : Comparator<CatalogueStatus> {
    override fun compare(a: CatalogueStatus, b: CatalogueStatus): Int = compareValues(a.ordinal, b.ordinal)
}
