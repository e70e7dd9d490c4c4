/*
 * Lists four upload failure stages: prepare, intent, storage and finalize.
 */
package com.garrimex.mobile.feature.distribution

enum class DistributionUploadFailureKind {
    PREPARE,
    INTENT,
    STORAGE,
    FINALIZE,
}
