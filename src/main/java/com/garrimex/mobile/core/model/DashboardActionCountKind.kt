/*
 * Three count categories as enum constants; their ordinals follow declaration order.
 */
package com.garrimex.mobile.core.model

enum class DashboardActionCountKind { CHANGES_REQUESTED, DRAFTS, AWAITING_REVIEW }
