package com.garrimex.mobile.core.model

// Without recorded currencies, keeps only amounts that contain a non-zero digit.
fun TrendPoint.chartRevenue(): List<Money> {
    val allowed = recordedCurrencies
    return revenue.filter { money ->
        if (allowed == null) {
            money.amount.any { digit -> digit in '1'..'9' }
        } else {
            // Recorded currencies ignore the amount, so zero amounts still pass.
            money.currency in allowed
        }
    }
}
