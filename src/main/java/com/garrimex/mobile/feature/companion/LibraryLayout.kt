/*
 * Two ways to lay out the library: as a grid or as a list.
 */
package com.garrimex.mobile.feature.companion

enum class LibraryLayout { Grid, List }
