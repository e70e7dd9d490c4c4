/*
 * Three action kinds; DRAFT is singular here, whereas the count enum uses DRAFTS.
 */
package com.garrimex.mobile.core.model

enum class DashboardActionKind {
    CHANGES_REQUESTED,
    DRAFT,
    AWAITING_REVIEW,
}
