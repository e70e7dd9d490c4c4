/*
 * Orders CatalogueStatus values by their wire field using compareValues, which places a null value
 * before any non-null one.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CatalogueStatus
import kotlin.comparisons.compareValues

private class CatalogueStatusWireOrder : Comparator<CatalogueStatus> {
    override fun compare(first: CatalogueStatus, second: CatalogueStatus): Int =
        compareValues(first.wire, second.wire)
}
