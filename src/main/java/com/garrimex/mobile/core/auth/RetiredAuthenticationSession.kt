/*
 * Cancellation exception thrown by credentialsForGeneration when the observed session generation
 * is stale.
 */
package com.garrimex.mobile.core.auth

import java.util.concurrent.CancellationException

class RetiredAuthenticationSession internal constructor() : CancellationException("Retired authentication session")
