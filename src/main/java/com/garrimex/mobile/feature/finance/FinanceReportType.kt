/*
 * Pairs each finance report kind with its wire value and its export file stem.
 */
package com.garrimex.mobile.feature.finance

enum class FinanceReportType(
    val wireValue: String,
    val fileStem: String,
) {
    Usage(wireValue = "usage", fileStem = "usage"),
    RoyaltyLedger(wireValue = "royalty_ledger", fileStem = "royalty-ledger"),
    ;

    companion object {
        /**
         * This throws unless exactly one entry's wire value matches the given value.
         */
        fun fromWire(value: String): FinanceReportType =
            FinanceReportType.entries.single { it.wireValue == value }
    }
}
