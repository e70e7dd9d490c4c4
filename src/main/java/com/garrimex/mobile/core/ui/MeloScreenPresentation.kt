/*
 * Identifies a presented screen by its key and depth.
 */
package com.garrimex.mobile.core.ui

data class MeloScreenPresentation(
    val key: String,
    val depth: Int,
)
