/*
 * Declares the suspend operations the account center calls for session history, session detail,
 * Google settings, support and legal documents.
 */
package com.garrimex.mobile.feature.account

import com.garrimex.mobile.core.network.ApiFailure

interface AccountCenterOperations {
    suspend fun history(page: Int): SessionHistory
    /**
     * The default body throws, so callers must handle UnsupportedOperationException.
     */
    suspend fun session(id: String): SessionRecord = throw UnsupportedOperationException("Session detail unavailable")
    suspend fun google(): GoogleSettings
    suspend fun connectGoogle(): GoogleSettings?
    suspend fun changeGoogle(enabled: Boolean, disconnect: Boolean, password: String): GoogleSettings?
    suspend fun support(locale: String): SupportContent
    @Throws(ApiFailure::class)
    suspend fun legal(kind: LegalKind): LegalDocument
}
