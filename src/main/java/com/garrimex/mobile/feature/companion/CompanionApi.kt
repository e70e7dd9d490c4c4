package com.garrimex.mobile.feature.companion

interface CompanionApi {
    suspend fun catalog(page: Int, pageSize: Int, status: ReleaseStatus?, snapshot: String?): CompanionResult<CatalogPage>
    suspend fun release(id: String): CompanionResult<ReleaseDetail>
    suspend fun track(releaseId: String, trackId: String): CompanionResult<TrackDetail>
    /**
     * By default the query is ignored and catalog is asked for every status (null), so an
     * implementation that doesn't override this returns the plain catalog.
     */
    suspend fun library(query: LibraryQuery, page: Int, pageSize: Int, snapshot: String?): CompanionResult<CatalogPage> = catalog(page, pageSize, null, snapshot)
    suspend fun libraryRelease(id: String): CompanionResult<ReleaseDetail> = release(id)
    suspend fun libraryTrack(releaseId: String, trackId: String): CompanionResult<TrackDetail> = track(releaseId, trackId)

    suspend fun notifications(page: Int, pageSize: Int, unread: Boolean, snapshot: String?): CompanionResult<NotificationPage>
    /**
     * By default category is dropped and the request always goes out with unread = false.
     */
    suspend fun inbox(page: Int, pageSize: Int, category: String, snapshot: String?): CompanionResult<NotificationPage> = notifications(page, pageSize, false, snapshot)
    suspend fun markRead(id: String): CompanionResult<Unit>
    /**
     * Unsupported by default: returns Failure(Unexpected) instead of throwing, so callers handle
     * it as an ordinary failure. The other defaulted writes below follow the same pattern.
     */
    suspend fun markAllNotificationsRead(windowDays: Int?): CompanionResult<Unit> = CompanionResult.Failure(CompanionFailure.Unexpected)
    /**
     * Only windowDays is forwarded. A null window passes through unchanged.
     */
    suspend fun markInboxRead(request: NotificationReadAllRequest) = markAllNotificationsRead(request.windowDays)
    suspend fun preferences(): CompanionResult<NotificationPreferences>
    suspend fun updatePreferences(request: PreferencesUpdateRequest): CompanionResult<NotificationPreferences> =
        CompanionResult.Failure(CompanionFailure.Unexpected)

    suspend fun profile(): CompanionResult<Profile>
    suspend fun updateProfile(request: ProfileUpdateRequest): CompanionResult<Profile> =
        CompanionResult.Failure(CompanionFailure.Unexpected)
    suspend fun updateContact(request: ContactUpdateRequest): CompanionResult<Profile> = CompanionResult.Failure(CompanionFailure.Unexpected)
    suspend fun changePassword(request: PasswordChangeRequest): CompanionResult<PasswordChangeOutcome> = CompanionResult.Failure(CompanionFailure.Unexpected)
    suspend fun sessions(): CompanionResult<List<TrustedDevice>>
    suspend fun revokeSession(id: String): CompanionResult<Unit>

    suspend fun search(query: String, types: Set<SearchType>, page: Int, pageSize: Int, snapshot: String?): CompanionResult<SearchPage>
    suspend fun resolveDeepLink(path: String): CompanionResult<DeepLinkResolution>

    /**
     * Takedown and team-access calls all fail with Unexpected unless an implementation overrides
     * them.
     */
    suspend fun takedownCandidates(query: String, page: Int, target: String?): CompanionResult<TakedownPage<TakedownCandidate>> = CompanionResult.Failure(CompanionFailure.Unexpected)
    suspend fun takedownHistory(page: Int): CompanionResult<TakedownPage<TakedownHistoryItem>> = CompanionResult.Failure(CompanionFailure.Unexpected)
    suspend fun submitTakedown(command: TakedownCommand): CompanionResult<TakedownHistoryItem> = CompanionResult.Failure(CompanionFailure.Unexpected)
    suspend fun cancelTakedown(id: String): CompanionResult<TakedownHistoryItem> = CompanionResult.Failure(CompanionFailure.Unexpected)
    suspend fun teamAccess(): CompanionResult<TeamAccess> = CompanionResult.Failure(CompanionFailure.Unexpected)
}
