/*
 * Adds a check for whether promotion filtering differs from its defaults.
 */
@file:JvmName("PromotionUiStateKt")

package com.garrimex.mobile.feature.growth

/**
 * An open filter sheet counts as active even when the filters match the defaults.
 */
val PromotionUiState.hasActivePromotionFilters: Boolean
    get() = filterSheet.visible ||
        filters.status != null ||
        filters.sort != "created_at_desc_id_desc"
