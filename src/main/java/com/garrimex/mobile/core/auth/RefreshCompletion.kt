package com.garrimex.mobile.core.auth

import kotlin.Result

// Publishes the produced refresh result to everyone observing the shared refresh.
private fun completeSharedRefresh(
    shared: AuthCoordinator.SharedRefresh,
    produced: Result<Nothing>,
): Boolean = shared.terminal.complete(produced)
