/*
 * Pairs an upload failure message with a DistributionUploadFailureKind that catch sites can read
 * from kind.
 */
package com.garrimex.mobile.feature.distribution

class DistributionUploadOperationException(
    val kind: DistributionUploadFailureKind,
    message: String,
) : Exception(message)
