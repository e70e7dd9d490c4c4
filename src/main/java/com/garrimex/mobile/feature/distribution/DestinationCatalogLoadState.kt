/*
 * Four phases of loading the destination catalog, each a singleton object with no data.
 */
package com.garrimex.mobile.feature.distribution

sealed interface DestinationCatalogLoadState {
    data object Idle : DestinationCatalogLoadState
    data object Loading : DestinationCatalogLoadState
    data object Loaded : DestinationCatalogLoadState
    data object Failed : DestinationCatalogLoadState
}
