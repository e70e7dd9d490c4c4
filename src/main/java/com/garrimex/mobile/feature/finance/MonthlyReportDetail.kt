package com.garrimex.mobile.feature.finance

/** Detalle de un informe mensual. */
data class MonthlyReportDetail(
    val id: String,
    val period: String,
    val status: String,
    val revenueByCurrency: Map<String, String>,
    val songs: List<MonthlyReportRanking>,
    val platforms: List<MonthlyReportRanking>,
)
