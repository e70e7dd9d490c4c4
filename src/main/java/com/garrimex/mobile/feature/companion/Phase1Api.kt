package com.garrimex.mobile.feature.companion

interface Phase1Api {
    suspend fun catalog(page: Int, pageSize: Int, status: ReleaseStatus?, snapshot: String?): Phase1Result<CatalogPage>
    suspend fun release(id: String): Phase1Result<ReleaseDetail>
    suspend fun track(releaseId: String, trackId: String): Phase1Result<TrackDetail>
    /**
     * By default the query is ignored and catalog is asked for every status (null), so an
     * implementation that doesn't override this returns the plain catalog.
     */
    suspend fun library(query: LibraryQuery, page: Int, pageSize: Int, snapshot: String?): Phase1Result<CatalogPage> = catalog(page, pageSize, null, snapshot)
    suspend fun libraryRelease(id: String): Phase1Result<ReleaseDetail> = release(id)
    suspend fun libraryTrack(releaseId: String, trackId: String): Phase1Result<TrackDetail> = track(releaseId, trackId)

    suspend fun notifications(page: Int, pageSize: Int, unread: Boolean, snapshot: String?): Phase1Result<NotificationPage>
    /**
     * By default category is dropped and the request always goes out with unread = false.
     */
    suspend fun inbox(page: Int, pageSize: Int, category: String, snapshot: String?): Phase1Result<NotificationPage> = notifications(page, pageSize, false, snapshot)
    suspend fun markRead(id: String): Phase1Result<Unit>
    /**
     * Unsupported by default: returns Failure(Unexpected) instead of throwing, so callers handle
     * it as an ordinary failure. The other defaulted writes below follow the same pattern.
     */
    suspend fun markAllNotificationsRead(windowDays: Int?): Phase1Result<Unit> = Phase1Result.Failure(Phase1Failure.Unexpected)
    /**
     * Only windowDays is forwarded. A null window passes through unchanged.
     */
    suspend fun markInboxRead(request: NotificationReadAllRequest) = markAllNotificationsRead(request.windowDays)
    suspend fun preferences(): Phase1Result<NotificationPreferences>
    suspend fun updatePreferences(request: PreferencesUpdateRequest): Phase1Result<NotificationPreferences> =
        Phase1Result.Failure(Phase1Failure.Unexpected)

    suspend fun profile(): Phase1Result<Profile>
    suspend fun updateProfile(request: ProfileUpdateRequest): Phase1Result<Profile> =
        Phase1Result.Failure(Phase1Failure.Unexpected)
    suspend fun updateContact(request: ContactUpdateRequest): Phase1Result<Profile> = Phase1Result.Failure(Phase1Failure.Unexpected)
    suspend fun changePassword(request: PasswordChangeRequest): Phase1Result<PasswordChangeOutcome> = Phase1Result.Failure(Phase1Failure.Unexpected)
    suspend fun sessions(): Phase1Result<List<TrustedDevice>>
    suspend fun revokeSession(id: String): Phase1Result<Unit>

    suspend fun search(query: String, types: Set<SearchType>, page: Int, pageSize: Int, snapshot: String?): Phase1Result<SearchPage>
    suspend fun resolveDeepLink(path: String): Phase1Result<DeepLinkResolution>

    /**
     * Takedown and team-access calls all fail with Unexpected unless an implementation overrides
     * them.
     */
    suspend fun takedownCandidates(query: String, page: Int, target: String?): Phase1Result<TakedownPage<TakedownCandidate>> = Phase1Result.Failure(Phase1Failure.Unexpected)
    suspend fun takedownHistory(page: Int): Phase1Result<TakedownPage<TakedownHistoryItem>> = Phase1Result.Failure(Phase1Failure.Unexpected)
    suspend fun submitTakedown(command: TakedownCommand): Phase1Result<TakedownHistoryItem> = Phase1Result.Failure(Phase1Failure.Unexpected)
    suspend fun cancelTakedown(id: String): Phase1Result<TakedownHistoryItem> = Phase1Result.Failure(Phase1Failure.Unexpected)
    suspend fun teamAccess(): Phase1Result<TeamAccess> = Phase1Result.Failure(Phase1Failure.Unexpected)
}
