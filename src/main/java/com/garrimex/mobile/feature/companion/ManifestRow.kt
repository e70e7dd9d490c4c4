package com.garrimex.mobile.feature.companion

/** One label/value line of a preferences manifest, in the order shown. */
internal data class ManifestRow(val label: String, val value: String)
