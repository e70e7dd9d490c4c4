/*
 * Enumerates load states: idle, first load, refresh, loaded and failed.
 */
package com.garrimex.mobile.feature.finance

enum class FinanceLoadPhase {
    Idle,
    InitialLoading,
    Refreshing,
    Loaded,
    Failed,
}
