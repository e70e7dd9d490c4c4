package com.garrimex.mobile.feature.finance

/**
 * What the body of a finance screen shows, as chosen by financeBody: a loading placeholder, an
 * error in place of the content, the content with an error above it, an empty state, or content.
 */
sealed interface FinanceBody {
    data object Loading : FinanceBody
    data class Error(val message: String) : FinanceBody
    data class ContentWithError(val message: String) : FinanceBody
    data object Empty : FinanceBody
    data object Content : FinanceBody
}
