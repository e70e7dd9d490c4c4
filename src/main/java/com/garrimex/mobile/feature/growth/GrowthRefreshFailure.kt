package com.garrimex.mobile.feature.growth

/**
 * A refresh that failed while earlier content stays shown; message is shown beside that content.
 */
data class GrowthRefreshFailure(val message: String)
