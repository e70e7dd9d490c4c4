package com.garrimex.mobile.feature.growth

/**
 * Fixed copy of the connected-platforms screen.
 */
object PostConnectionBatchTwoContract {
    const val CONNECTED_PLATFORMS_LABEL = "Connected platforms"
}
