/*
 * Enumerates the two target values; ordinals 0 and 1 follow declaration order.
 */
package com.garrimex.mobile.core.model

enum class DashboardTarget {
    DISTRIBUTION_RELEASE_DRAFT,
    DISTRIBUTION_SUBMISSIONS,
}
