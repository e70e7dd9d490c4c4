/*
 * Pairs a new library state with an optional request, which is null by default.
 */
package com.garrimex.mobile.feature.companion

data class LibraryReduction(val state: com.garrimex.mobile.feature.companion.LibraryState, val request: com.garrimex.mobile.feature.companion.LibraryRequest? = null)
