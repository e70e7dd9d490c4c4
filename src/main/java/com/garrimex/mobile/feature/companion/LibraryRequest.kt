/*
 * A library query tagged with an id, starting at page 1 and not debounced by default.
 */
package com.garrimex.mobile.feature.companion

data class LibraryRequest(val id: Long, val query: com.garrimex.mobile.feature.companion.LibraryQuery, val page: Int = 1, val debounce: Boolean = false)
