/*
 * Accepts a consumed launch only if it matches its grant and requested type, uses an approved
 * report URL for that grant, and names a plain .csv file.
 */
@file:JvmName("ReportDownloadCoordinatorKt")

package com.garrimex.mobile.feature.finance

internal fun isApprovedTarget(
    launch: ReportDownloadLaunch,
    grant: ReportDownloadGrant,
    requestedType: FinanceReportType,
    allowedDownloadHosts: Set<String>,
): Boolean = runCatching {
    // The file name must be 1–128 characters with no path separators, and any exception raised
    // during the checks yields false.
    launch.grantId == grant.id &&
        launch.reportType == requestedType &&
        grant.reportType == requestedType &&
        isApprovedCapabilityDownloadUrl(
            launch.downloadUrl,
            "report",
            grant.id,
            allowedDownloadHosts,
        ) &&
        launch.downloadName.isNotBlank() &&
        launch.downloadName.length <= 128 &&
        launch.downloadName.endsWith(".csv") &&
        '/' !in launch.downloadName &&
        '\\' !in launch.downloadName
}.getOrDefault(false)
