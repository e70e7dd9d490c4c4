/*
 * Holds the companion screen's state and turns events and reducer effects into repository calls
 * whose results return as events or state updates. Each event goes to onEvent, which may handle it
 * directly, then runs CompanionReducer, installs the new state and runs the returned effects in
 * order. Each effect starts a coroutine through launchEffect, and that coroutine reports back via
 * onEvent, update or fail. Results are accepted only while they are still current. The checks use
 * a session generation counter that resets cancel, plus per-feature request versions, so that late
 * answers from a superseded request or an earlier session are dropped. Navigation that leaves the
 * screen is sent as one-shot items on a buffered channel exposed as a Flow.
 */
package com.garrimex.mobile.feature.companion

import kotlin.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Takes an externally owned scope, so every launched job lives as long as that scope unless a
 * session reset cancels it. A restored snapshot is applied only if a later session change names
 * the same creator.
 */
class CompanionScreenModel(
    private val scope: CoroutineScope,
    internal val repository: CompanionRepository,
    restoredState: CompanionSavedState? = null,
) {

    private companion object {
        /**
         * Delay before a search request is sent. Because each new search cancels the previous job,
         * only a query left unchanged for this long reaches the repository.
         */
        const val SEARCH_DEBOUNCE_MILLIS = 300L
    }
    internal val mutableState = MutableStateFlow(CompanionState())
    /**
     * Buffered, and written with trySend, so navigation is queued even when no collector is
     * active. Because it is consumed through receiveAsFlow, each item goes to one collector only.
     */
    private val navigationEvents = Channel<CompanionNavigation>(Channel.BUFFERED)
    /**
     * Snapshot handed in at construction. It is consumed by the first onSessionChanged with a
     * non-null creator, whether or not the creator matches.
     */
    private var pendingSavedState: CompanionSavedState? = restoredState

    val state: StateFlow<CompanionState> = mutableState.asStateFlow()
    val navigation: Flow<CompanionNavigation> = navigationEvents.receiveAsFlow()

    private var searchJob: Job? = null
    private var notificationJob: Job? = null
    /**
     * Keyed by notification id; holds mark-read calls still in flight. A second NotificationRead
     * for the same id is ignored while its entry exists, and a successful mark-all removes the
     * entries it covers.
     */
    private val pendingNotificationReads = mutableMapOf<String, PendingNotificationRead>()
    private var notificationReadSequence = 0L
    /**
     * One library job per category, so a reload of one category cancels only that category's
     * earlier load.
     */
    private val libraryJobs = mutableMapOf<LibraryCategory, Job>()
    private var notificationRequestVersion = 0L
    /**
     * Shared counter for inbox page loads and unread summaries. notificationAcceptedVersion marks
     * the newest result allowed to set the count, so any summary with a lower number is discarded.
     */
    private var notificationResultVersion = 0L
    internal var notificationAcceptedVersion = 0L
    internal var notificationInstalledInboxVersion = 0L
    private var notificationSummaryVersion = 0L
    /**
     * Version of the unread-summary request in flight, or null when none is running; it blocks
     * duplicate unforced loads.
     */
    private var notificationSummaryPending: Long? = null
    internal var notificationSummaryCached = false
    /**
     * Bumped by every read mutation and reset; a summary whose captured revision no longer matches
     * is not installed.
     */
    private var notificationMutationRevision = 0L
    /**
     * When false, the unread count belongs to the server summary, so onEvent keeps it fixed across
     * read events and a summary reload follows instead.
     */
    internal var notificationCountFromInbox = false
    /**
     * Release, track, profile and search each use their own counter. Only the request holding the
     * latest value may write its result.
     */
    private var profileRequestVersion = 0L
    private var releaseRequestVersion = 0L
    private var trackRequestVersion = 0L
    private var searchRequestVersion = 0L
    private var sessionId: String? = null
    /**
     * Saved state whose creator matched the new session. It stays parked until AuthAndTermsReady,
     * when it is restored once and cleared.
     */
    private var matchedSavedState: CompanionSavedState? = null

    // Bumped on every session reset; results from an older generation are dropped.
    internal var generation = 0L
    /**
     * Every job from launchEffect, pruned of completed jobs on each event, so a session reset can
     * cancel all in-flight work.
     */
    private val jobs = linkedSetOf<Job>()
    /**
     * Topic toggles not yet sent, keyed by topic. A later toggle of the same topic overwrites the
     * earlier one, so only the final value is saved.
     */
    private val pendingTopics = linkedMapOf<String, Boolean>()
    private var topicJob: Job? = null
    private var takedownCandidatesJob: Job? = null
    /**
     * Bumped by topic changes and session resets, so a preferences fetch that started earlier does
     * not overwrite newer form values.
     */
    private var preferenceRevision = 0L

    fun onEvent(event: CompanionEvent) {
        // Drops finished jobs so the set holds only work that a reset may still need to cancel.
        jobs.removeAll { it.isCompleted }
        if (event is CompanionEvent.NotificationRead) {
            // A mark-read for this row is already running, so a second call would only repeat the
            // request.
            if (pendingNotificationReads.containsKey(event.id)) return
        }
        // Handled here without the reducer, because the unread summary is managed only by this
        // model.
        if (event is CompanionEvent.NotificationUnreadRequested) {
            loadNotificationUnread(event.refresh)
            return
        }
        // Raising the profile version makes any profile load already in flight discard its older
        // result after a save.
        if (event is CompanionEvent.ProfileSaved) profileRequestVersion += 1L
        if (event is CompanionEvent.PreferenceTopicChanged) {
            // Topic changes are accepted only with an active session and only for the listed
            // topics. Anything else is ignored, and in both cases the event never reaches the
            // reducer.
            if (sessionId != null &&
                event.topic in setOf("payments", "release", "takedown", "muziclink", "news")
            ) {
                preferenceRevision += 1L
                pendingTopics[event.topic] = event.enabled
                // The form shows the new value at once and clears a previous topic failure before
                // the save runs.
                update { state -> state.copy(preferenceForm = state.preferenceForm.copy(topics = state.preferenceForm.topics + (event.topic to event.enabled), topicFailed = false)) }
                startTopicSave()
            }
            return
        }
        // Retry just restarts the save loop, which sends whatever is still pending. That includes
        // values put back after a failed attempt.
        if (event == CompanionEvent.PreferenceTopicRetry) { startTopicSave(); return }
        // On the catalog route, a refresh is redirected: the takedown category reloads its current
        // history page (page 1 if none is loaded), and any other category refreshes the library.
        if (event == CompanionEvent.RefreshCurrentRoute && mutableState.value.route == CompanionRoute.Catalog) {
            if (mutableState.value.library.category == LibraryCategory.Takedown) {
                onEvent(CompanionEvent.Takedown(TakedownEvent.HistoryPage(mutableState.value.takedowns.history?.page ?: 1)))
                return
            }
            onEvent(CompanionEvent.Library(LibraryEvent.Refresh))
            return
        }
        // Captured before a saved-state restore, so the deep-link check below compares against the
        // route that was pending when the event arrived.
        val deepLinkPath = mutableState.value.pendingRoute
        if (event == CompanionEvent.AuthAndTermsReady) {
            if (sessionId == null) return
            val restored = matchedSavedState
            // The restored snapshot replaces the state, but a deep link that arrived during this
            // session wins over the saved pendingRoute. The Restored event then lets the reducer
            // emit any effects the restored state needs.
            if (restored != null) {
                val deepLink = mutableState.value.pendingRoute
                matchedSavedState = null
                mutableState.value = CompanionSnapshot.restore(restored).copy(pendingRoute = deepLink ?: restored.pendingRoute)
                apply(CompanionReducer.reduce(mutableState.value, CompanionEvent.Restored))
            }
        }
        val previous = mutableState.value
        var reduction = CompanionReducer.reduce(previous, event)
        // While the count comes from the server summary, read events must not change it locally.
        // The reducer's new count is replaced by the previous one until a fresh summary arrives.
        if ((event is CompanionEvent.NotificationRead || event is CompanionEvent.NotificationReadConfirmed ||
                event is CompanionEvent.NotificationReadRolledBack ||
                event is CompanionEvent.NotificationMarkAllFinished) &&
            !notificationCountUsesCurrentInbox()
        ) {
            reduction = reduction.copy(
                state = reduction.state.copy(notificationUnreadCount = previous.notificationUnreadCount),
            )
        }
        apply(reduction)
        val deepLinkResolved = event is CompanionEvent.DeepLinkResolved && event.resolution.resolved
        // A legacy release-draft link is not waited on through DeepLinkResolved; it counts as
        // resolved once auth and terms are ready.
        val legacyRequiresRootReady = event == CompanionEvent.AuthAndTermsReady &&
            deepLinkPath == DeepLinkPath.LegacyReleaseDraft
        // Navigation fires only if the reduced route actually matches the pending deep link, so an
        // unresolved or redirected link emits nothing.
        if ((deepLinkResolved || legacyRequiresRootReady) &&
            reduction.state.route.matches(deepLinkPath)
        ) {
            navigationEvents.trySend(CompanionNavigation.DeepLinkResolved(reduction.state.route))
        }
    }

    /**
     * A null creator is a sign-out. The pending deep link survives only if no session was active
     * yet, so a link opened before sign-in is kept, while signing out of a live session drops it.
     */
    fun onSessionChanged(creatorId: String?) {
        if (creatorId == null) {
            invalidateSession(if (sessionId == null) mutableState.value.pendingRoute else null)
            pendingSavedState = null; matchedSavedState = null; sessionId = null; return
        }
        // The same creator reported again changes nothing, so running work and state are kept.
        if (creatorId == sessionId) return
        val deepLink = mutableState.value.pendingRoute
        // The snapshot is taken at most once and only for its own creator. A mismatch discards it,
        // and then the new session starts empty.
        val saved = pendingSavedState?.takeIf { it.creatorId == creatorId }
        pendingSavedState = null
        invalidateSession(deepLink)
        // Set after the reset, which replaces the state but does not clear this field, so the
        // restore waits for AuthAndTermsReady.
        matchedSavedState = saved
        sessionId = creatorId
    }

    /**
     * Starts a new generation, so every captured ownerGeneration goes stale. It cancels all
     * tracked jobs, clears notification, library and topic bookkeeping and the repository session,
     * and installs a fresh state holding only the given deep link.
     */
    private fun invalidateSession(deepLinkPath: DeepLinkPath? = null) {
        generation += 1L
        // Library and topic jobs are also in jobs, so cancelling jobs stops them before their maps
        // and handles are cleared.
        jobs.forEach { it.cancel() }; jobs.clear(); searchJob = null; notificationJob = null; pendingNotificationReads.clear()
        notificationSummaryCached = false; notificationSummaryPending = null; notificationCountFromInbox = false
        notificationMutationRevision += 1L; libraryJobs.clear(); pendingTopics.clear(); topicJob = null; repository.resetSession()
        preferenceRevision += 1L
        mutableState.value = CompanionState(pendingRoute = deepLinkPath)
    }

    /**
     * Performs the same reset as invalidateSession but keeps sessionId, any parked saved state and
     * the current pending route, so the flow can resume after terms are accepted.
     */
    fun resetForTerms() {
        generation += 1L
        jobs.forEach { it.cancel() }; jobs.clear(); searchJob = null; notificationJob = null; pendingNotificationReads.clear()
        notificationSummaryCached = false; notificationSummaryPending = null; notificationCountFromInbox = false
        notificationMutationRevision += 1L; libraryJobs.clear(); pendingTopics.clear(); topicJob = null; repository.resetSession()
        preferenceRevision += 1L
        mutableState.value = CompanionState(pendingRoute = mutableState.value.pendingRoute)
    }

    /**
     * Fills the profile only while nothing is loaded. It is flagged as a summary, and a later full
     * load clears that flag.
     */
    fun seedProfile(profile: Profile) {
        if (mutableState.value.profileData != LoadState.Idle) return
        mutableState.value = mutableState.value.copy(
            profileData = LoadState.Data(profile),
            profileDataIsSummary = true,
        )
    }

    /**
     * The session id is stored with the state, so a restore in onSessionChanged can check that it
     * belongs to the same creator.
     */
    fun snapshot(): CompanionSavedState = CompanionSnapshot.save(mutableState.value, sessionId)

    /**
     * The state is installed before the effects run, because several effects read
     * mutableState.value, such as the notification page, search page or loaded rows.
     */
    private fun apply(reduction: CompanionReduction) {
        mutableState.value = reduction.state
        reduction.effects.forEach(::run)
    }

    private fun run(effect: CompanionEffect) {
        // Mark-all first invalidates any unread summary and inbox page load already running, so
        // neither can install a pre-mutation result over the optimistic state.
        if (effect is CompanionEffect.MarkAllNotifications) {
            val ownerGeneration = generation
            notificationMutationStarted()
            notificationRequestVersion += 1L
            notificationJob?.cancel()
            launchEffect(
                onFailure = { failure ->
                    if (ownerGeneration != generation) return@launchEffect
                    onEvent(
                        CompanionEvent.NotificationMarkAllFinished(
                            success = false,
                            snapshot = effect.snapshot,
                            failure = failure,
                        ),
                    )
                    if (failure.requiresRootNavigation()) fail(failure)
                },
            ) {
                // The snapshot goes with the request only for the 90-day window; other windows
                // send none.
                val request = NotificationReadAllRequest(
                    windowDays = effect.windowDays,
                    snapshot = effect.snapshot.takeIf { effect.windowDays == 90 },
                    category = effect.category,
                    pageSize = effect.pageSize,
                )
                repository.markInboxRead(request)
                if (ownerGeneration != generation) return@launchEffect
                // Individual reads covered by this mark-all are dropped, so their own finish later
                // finds no entry and returns without rolling back or reloading.
                pendingNotificationReads.entries.removeAll { entry ->
                    markAllCovers(entry.value, effect.scope)
                }
                // Invalidated again after the call, because a summary or page load started during
                // the request would predate the mark-all on the server.
                notificationMutationStarted()
                notificationRequestVersion += 1L
                notificationJob?.cancel()
                onEvent(CompanionEvent.NotificationMarkAllFinished(true, effect.snapshot))
                // The summary is reloaded when the count is server-owned or the route is Home or
                // Profile. The reload is unforced, so it is skipped if a summary is cached or
                // already running.
                if (!notificationCountUsesCurrentInbox() ||
                    mutableState.value.route in setOf(CompanionRoute.Home, CompanionRoute.Profile)
                ) loadNotificationUnread(false)
            }
            return
        }
        if (effect is CompanionEffect.Takedown) { runTakedown(effect.effect); return }
        if (effect == CompanionEffect.LoadCatalog) { onEvent(CompanionEvent.Library(LibraryEvent.Open)); return }
        if (effect is CompanionEffect.LoadLibrary) {
            val request = effect.request
            libraryJobs[request.query.category]?.cancel()
            val ownerGeneration = generation
            // Failures need no generation check here because launchEffect calls onFailure only
            // while the generation is unchanged. Success checks it explicitly after the await.
            libraryJobs[request.query.category] = launchEffect(onFailure = { failure ->
                if (failure.requiresRootNavigation()) fail(failure)
                else onEvent(CompanionEvent.Library(LibraryEvent.Completed(request = request, error = failure)))
            }) {
                val page = repository.library(request.query, request.page)
                if (ownerGeneration != generation) return@launchEffect
                onEvent(
                    CompanionEvent.Library(
                        LibraryEvent.Completed(
                            request = request,
                            page = page,
                            error = null,
                        ),
                    ),
                )
            }
            return
        }
        if (effect is CompanionEffect.LoadRelease) {
            // Pre-increment gives this request the newest version. Example: with two opens, the
            // first holds 1 and the second 2, and when the first returns, 1 != 2, so it is
            // dropped.
            val version = ++releaseRequestVersion
            val ownerGeneration = generation
            launchEffect(onFailure = { failure ->
                if (ownerGeneration != generation || version != releaseRequestVersion) return@launchEffect
                if (failure.requiresRootNavigation()) fail(failure)
                else update { it.copy(release = LoadState.Error(failure)) }
            }) {
                val release = repository.release(effect.id)
                if (ownerGeneration != generation || version != releaseRequestVersion) return@launchEffect
                update { it.copy(release = LoadState.Data(release)) }
            }
            return
        }
        if (effect is CompanionEffect.LoadTrack) {
            val version = ++trackRequestVersion
            val ownerGeneration = generation
            launchEffect(onFailure = { failure ->
                if (ownerGeneration != generation || version != trackRequestVersion) return@launchEffect
                if (failure.requiresRootNavigation()) fail(failure)
                else update { it.copy(track = LoadState.Error(failure)) }
            }) {
                val track = repository.track(effect.releaseId, effect.id)
                if (ownerGeneration != generation || version != trackRequestVersion) return@launchEffect
                update { it.copy(track = LoadState.Data(track)) }
            }
            return
        }
        if (effect == CompanionEffect.LoadNotifications) {
            notificationJob?.cancel()
            val version = ++notificationRequestVersion
            val ownerGeneration = generation
            val requestState = mutableState.value
            // A first-page load opens a new inbox result version. Later pages reuse the installed
            // inbox version, so they count as the same inbox.
            val inboxVersion = if (requestState.notificationPage == 1) ++notificationResultVersion
            else notificationInstalledInboxVersion
            // The handle is kept so mark-read, mark-all and the next load can cancel it. A failure
            // is shown only if the request is still current.
            notificationJob = launchEffect(onFailure = { failure ->
                if (!runCurrentRequest(ownerGeneration, version, requestState)) return@launchEffect
                if (failure.requiresRootNavigation()) fail(failure)
                else update { state ->
                    state.copy(
                        notifications = (state.notifications as? LoadState.Data)?.copy(refreshing = false) ?: LoadState.Error(failure),
                        notificationPageFailure = if (state.notifications is LoadState.Data) failure else null,
                    )
                }
            }) {
                runNotificationLoad(requestState, version, ownerGeneration, inboxVersion)
            }
            return
        }
        if (effect == CompanionEffect.LoadProfile) { loadProfile(); return }
        if (effect == CompanionEffect.LoadPreferences) {
            // The revision is read inside the coroutine, and the result is dropped if a topic
            // change or reset bumped it during the fetch. With no onFailure, errors go to fail.
            launchEffect { val revision = preferenceRevision; val value = repository.preferences(); if (revision == preferenceRevision) update { state -> state.copy(preferences = LoadState.Data(value), preferenceForm = value.toForm()) } }; return
        }
        if (effect == CompanionEffect.LoadDevices) {
            // No version check applies: failures depend only on launchEffect's generation check,
            // and a successful result is always written.
            launchEffect(onFailure = { failure ->
                if (failure.requiresRootNavigation()) fail(failure) else update {
                    it.copy(devices = LoadState.Error(failure))
                }
            }) {
                val value = repository.sessions(); update { it.copy(devices = LoadState.Data(value)) }
            }
            return
        }
        if (effect == CompanionEffect.LoadTeamAccess) {
            launchEffect(onFailure = { failure ->
                if (failure.requiresRootNavigation()) fail(failure) else update {
                    it.copy(teamAccess = LoadState.Error(failure))
                }
            }) {
                val value = repository.teamAccess()
                update { it.copy(teamAccess = LoadState.Data(value)) }
            }
            return
        }
        if (effect is CompanionEffect.DebouncedSearch) {
            searchJob?.cancel()
            val version = ++searchRequestVersion
            val ownerGeneration = generation
            // The page is captured now, so a page change before the debounce ends makes the
            // request stale.
            val requestedPage = mutableState.value.searchPage
            searchJob = launchEffect(onFailure = { failure ->
                if (!runCurrentRequest(ownerGeneration, version, effect, requestedPage)) return@launchEffect
                if (failure.requiresRootNavigation()) fail(failure)
                else update { state ->
                    state.copy(
                        searchResults = (state.searchResults as? LoadState.Data)?.copy(refreshing = false) ?: LoadState.Error(failure),
                        searchPageFailure = if (state.searchResults is LoadState.Data) failure else null,
                    )
                }
            }) { runSearch(effect, ownerGeneration, version, requestedPage) }
            return
        }
        // A failed resolution that needs no sign-in or terms becomes an unresolved result pointing
        // at the dashboard, so the reducer still gets an answer.
        if (effect is CompanionEffect.ResolvePendingDeepLink) {
            launchEffect(
                onFailure = { failure ->
                    if (failure.requiresRootNavigation()) fail(failure)
                    else onEvent(
                        CompanionEvent.DeepLinkResolved(DeepLinkResolution(false, DeepLinkDestination.Dashboard, null)),
                    )
                },
            ) {
                val resolution = repository.resolveDeepLink(effect.url)
                onEvent(CompanionEvent.DeepLinkResolved(resolution))
            }
            return
        }
        if (effect is CompanionEffect.MarkRead) {
            val ownerGeneration = generation
            // Each read gets a fresh sequence number, so two reads of the same id make unequal
            // pending entries and only the newest can finish.
            val revision = ++notificationReadSequence
            // The row's createdAt, if loaded, is stored so a later mark-all can tell whether its
            // time window covers this read.
            val createdAt = (mutableState.value.notifications as? LoadState.Data)?.items
                ?.firstOrNull { it.id == effect.id }?.createdAt
            val pending = PendingNotificationRead(revision, createdAt)
            pendingNotificationReads[effect.id] = pending
            notificationMutationStarted()
            // Shared by the result and the exception path. It acts only if the session is the same
            // and this exact pending entry is still registered, not replaced or removed by
            // mark-all.
            fun finish(failure: CompanionFailure?) {
                if (ownerGeneration != generation || pendingNotificationReads[effect.id] != pending) return
                pendingNotificationReads.remove(effect.id)
                notificationMutationStarted()
                if (failure == null) {
                    val data = mutableState.value.notifications as? LoadState.Data
                    // A row that is not in the loaded page needs a reload of the inbox.
                    val missing = data == null || data.refreshing || data.items.none { it.id == effect.id }
                    // Any inbox load in flight is cancelled, and loaded rows stay with refreshing
                    // cleared, so the confirmation applies to a stable page.
                    notificationRequestVersion += 1L
                    notificationJob?.cancel()
                    update { state ->
                        state.copy(
                            notificationPage = data?.page?.currentPage ?: state.notificationPage,
                            notifications = data?.copy(refreshing = false) ?: state.notifications,
                        )
                    }
                    onEvent(CompanionEvent.NotificationReadConfirmed(effect.id))
                    // If the row was not on the loaded page, or the page was refreshing, the inbox
                    // is reloaded so the list reflects the read.
                    if (missing && mutableState.value.route == CompanionRoute.Notifications) {
                        onEvent(CompanionEvent.RefreshCurrentRoute)
                    }
                } else {
                    onEvent(CompanionEvent.NotificationReadRolledBack(effect.id))
                    if (failure.requiresRootNavigation()) fail(failure)
                }
                // Sign-in or terms failures have already navigated away, so no summary reload is
                // started.
                if (failure != null && failure.requiresRootNavigation()) return
                if (!notificationCountUsesCurrentInbox() ||
                    mutableState.value.route in setOf(CompanionRoute.Home, CompanionRoute.Profile)
                ) loadNotificationUnread(false)
            }
            // Exceptions from the call also end in finish, so an error from the call and a Failure
            // result take the same path.
            launchEffect(onFailure = ::finish) {
                when (val result = repository.markReadResult(effect.id)) {
                    is CompanionResult.Success -> finish(null)
                    is CompanionResult.Failure -> finish(result.failure)
                }
            }
            return
        }
        if (effect is CompanionEffect.RevokeSession) {
            // Every failure clears the revoking marker and goes to fail, including ones that need
            // no sign-in or terms.
            launchEffect(onFailure = { failure ->
                update { it.copy(revokingSessionId = null) }; fail(failure)
            }) {
                repository.revokeSession(effect.id); onEvent(CompanionEvent.SessionRevoked(effect.id))
            }
            return
        }
        if (effect is CompanionEffect.SaveProfile) { saveProfile { repository.updateProfile(effect.request) }; return }
        if (effect is CompanionEffect.SaveContact) { saveProfile { repository.updateContact(effect.request) }; return }
        if (effect is CompanionEffect.SavePreferences) {
            // Validation errors return their field map. Any other failure shows one generic
            // message under the "preferences" key, and only sign-in or terms failures also
            // navigate.
            launchEffect(onFailure = { failure ->
                if (failure is CompanionFailure.Validation) onEvent(CompanionEvent.PreferenceSaveFailed(failure.fields))
                else {
                    onEvent(CompanionEvent.PreferenceSaveFailed(mapOf("preferences" to listOf("Could not update preferences."))))
                    if (failure.requiresRootNavigation()) fail(failure)
                }
            }) {
                val saved = repository.updatePreferences(effect.request)
                onEvent(CompanionEvent.PreferencesSaved(saved))
            }
            return
        }
        if (effect is CompanionEffect.ChangePassword) {
            val ownerGeneration = generation
            launchEffect(onFailure = { failure ->
                onEvent(CompanionEvent.SecurityFailed(effect.operationId, failure))
                if (failure.requiresRootNavigation()) fail(failure)
            }) {
                // Both outcomes check the generation after the await. Installed reports success
                // and sends the new creator for navigation, and Superseded asks the host to
                // reconcile the session instead.
                when (val outcome = repository.changePassword(effect.request)) {
                    is PasswordChangeOutcome.Installed -> {
                        if (ownerGeneration != generation) return@launchEffect
                        onEvent(CompanionEvent.SecuritySucceeded(effect.operationId))
                        navigationEvents.trySend(
                            CompanionNavigation.PasswordChanged(outcome.creator),
                        )
                    }
                    PasswordChangeOutcome.Superseded -> {
                        if (ownerGeneration != generation) return@launchEffect
                        navigationEvents.trySend(CompanionNavigation.ReconcileSession)
                    }
                }
            }
            return
        }
    }

    /**
     * Passes ownerGeneration ahead of version to notificationPageLoad, the reverse of its own
     * parameter order.
     */
    private suspend fun runNotificationLoad(
        requestState: CompanionState,
        version: Long,
        ownerGeneration: Long,
        inboxVersion: Long,
    ) {
        notificationPageLoad(requestState, ownerGeneration, version, inboxVersion)
    }

    /**
     * Marks a read mutation. It invalidates any cached or pending summary and raises the accepted
     * version above every result number handed out so far.
     */
    private fun notificationMutationStarted() {
        notificationMutationRevision += 1L
        notificationSummaryCached = false
        notificationSummaryPending = null
        // Example: a summary started with result version 5, then a mark-read sets accepted to 6.
        // When the summary returns, 5 < 6 and its revision differs, so it is discarded.
        notificationAcceptedVersion = ++notificationResultVersion
    }

    private fun loadNotificationUnread(force: Boolean) {
        // Needs a session. Unless forced, it does nothing while a summary is cached or in flight.
        if (sessionId == null || !force && (notificationSummaryCached || notificationSummaryPending != null)) return
        val ownerGeneration = generation
        val revision = notificationMutationRevision
        val version = ++notificationSummaryVersion
        val resultVersion = ++notificationResultVersion
        notificationSummaryPending = version
        // A failure clears the pending marker only if this is still the running summary. Only
        // sign-in or terms failures are surfaced, and others leave the count unchanged.
        fun finishFailure(failure: CompanionFailure) {
            if (ownerGeneration != generation || notificationSummaryPending != version) return
            notificationSummaryPending = null
            if (revision != notificationMutationRevision ||
                resultVersion < notificationAcceptedVersion
            ) return
            notificationSummaryCached = false
            if (failure.requiresRootNavigation()) fail(failure)
        }
        launchEffect(onFailure = ::finishFailure) {
            val value = repository.notificationUnreadSummary()
            if (ownerGeneration != generation || notificationSummaryPending != version) return@launchEffect
            notificationSummaryPending = null
            if (revision != notificationMutationRevision ||
                resultVersion < notificationAcceptedVersion
            ) return@launchEffect
            // An accepted summary becomes the newest result and owns the count, so later read
            // events keep the count fixed until the next summary.
            notificationAcceptedVersion = resultVersion
            notificationSummaryCached = true
            notificationCountFromInbox = false
            update { it.copy(notificationUnreadCount = value) }
        }
    }

    private fun notificationCountUsesCurrentInbox(): Boolean =
        notificationCountFromInbox

    private fun markAllCovers(
        read: PendingNotificationRead,
        scope: NotificationInboxScope?,
    ): Boolean {
        // A null scope means the whole inbox, which covers every pending read.
        if (scope == null) return true
        // A read with no or unparsable createdAt is never covered, so it stays pending and
        // finishes on its own.
        val received = read.createdAt?.let { runCatching { Instant.parse(it) }.getOrNull() }
            ?: return false
        val from = scope.fromAt?.let(Instant::parse)
        // Both ends are inclusive, and a null fromAt leaves the start open. Example: with from
        // 10:00 and until 12:00, 09:59 and 12:01 are outside, while 10:00 and 12:00 are inside.
        return !(from != null && received < from || received > Instant.parse(scope.untilAt))
    }

    /**
     * A notification result is current only if no reset or newer load happened and the page,
     * unread filter and category are the ones it was requested for.
     */
    internal fun runCurrentRequest(
        ownerGeneration: Long,
        version: Long,
        requestedState: CompanionState,
    ): Boolean {
        val current = mutableState.value
        return ownerGeneration == generation &&
            version == notificationRequestVersion &&
            current.notificationPage == requestedState.notificationPage &&
            current.notificationUnread == requestedState.notificationUnread &&
            current.inbox.category == requestedState.inbox.category
    }

    /**
     * A search result is current only if it is the newest search and the token, page, trimmed
     * query and types still match. Example: "rock " and "rock" compare equal.
     */
    internal fun runCurrentRequest(
        ownerGeneration: Long,
        version: Long,
        effect: CompanionEffect.DebouncedSearch,
        requestedPage: Int,
    ): Boolean {
        val current = mutableState.value
        return ownerGeneration == generation &&
            version == searchRequestVersion &&
            current.search.debounceToken == effect.token &&
            current.searchPage == requestedPage &&
            current.search.query.trim() == effect.query.trim() &&
            current.search.types == effect.types
    }

    private suspend fun runSearch(
        effect: CompanionEffect.DebouncedSearch,
        ownerGeneration: Long,
        version: Long,
        requestedPage: Int,
    ) {
        // The delay is the debounce, and the next search cancels this job before it ends. The
        // check after it catches state changes that started no new search.
        delay(SEARCH_DEBOUNCE_MILLIS)
        if (!runCurrentRequest(ownerGeneration, version, effect, requestedPage)) return
        // Checked again after the network call, because the query, page or session may have
        // changed while it ran.
        val results = repository.search(effect.query.trim(), effect.types, requestedPage)
        if (!runCurrentRequest(ownerGeneration, version, effect, requestedPage)) return
        update { state ->
            state.copy(
                searchResults = LoadState.Data(results.items, results.page),
                searchPageFailure = null,
            )
        }
    }

    private fun loadProfile() {
        val ownerGeneration = generation
        val version = ++profileRequestVersion
        // On failure, loaded profile data stays visible with refreshing cleared, and the failure
        // is recorded separately.
        launchEffect(onFailure = { failure ->
            if (ownerGeneration != generation || version != profileRequestVersion) return@launchEffect
            if (failure.requiresRootNavigation()) fail(failure)
            else update { state ->
                state.copy(
                    profileData = (state.profileData as? LoadState.Data)?.copy(refreshing = false) ?: LoadState.Error(failure),
                    profileLoadFailure = failure,
                )
            }
        }) {
            val profile = repository.profile()
            if (ownerGeneration != generation || version != profileRequestVersion) return@launchEffect
            // A full profile clears the summary flag. The editor form is replaced only on
            // ProfileEdit with no unsaved edits and no save in flight, and its editor UI state is
            // kept.
            update { state ->
                state.copy(
                    profileData = LoadState.Data(profile),
                    profileDataIsSummary = false,
                    profile = if (
                        state.route is CompanionRoute.ProfileEdit && !state.profile.dirty &&
                        !state.profileSaving
                    ) profile.toProfileForm().copy(editorUi = state.profile.editorUi) else state.profile,
                    profileLoadFailure = null,
                )
            }
        }
    }

    /**
     * Runs either profile or contact updates. Validation errors go back by field, and other
     * failures show one message under the "profile" key.
     */
    private fun saveProfile(call: suspend () -> Profile) {
        val ownerGeneration = generation
        launchEffect(onFailure = { failure ->
            if (failure is CompanionFailure.Validation) onEvent(CompanionEvent.ProfileSaveFailed(failure.fields))
            else {
                onEvent(CompanionEvent.ProfileSaveFailed(mapOf("profile" to listOf("Could not update profile."))))
                if (failure.requiresRootNavigation()) fail(failure)
            }
        }) {
            val profile = call()
            if (ownerGeneration != generation) return@launchEffect
            onEvent(CompanionEvent.ProfileSaved(profile))
        }
    }

    private fun runTakedown(effect: TakedownEffect) {
        val ownerGeneration = generation
        // Checks the generation at delivery time, so takedown events from a superseded session are
        // dropped.
        fun dispatch(requestGeneration: Long, event: TakedownEvent) {
            if (requestGeneration == generation) onEvent(CompanionEvent.Takedown(event))
        }
        fun failure(failure: CompanionFailure, event: TakedownEvent) {
            if (failure.requiresRootNavigation()) fail(failure)
            else dispatch(ownerGeneration, event)
        }
        when (effect) {
            is TakedownEffect.History -> launchEffect(onFailure = {
                failure(it, TakedownEvent.HistoryLoaded(effect.id, null, it))
            }) {
                val page = repository.takedownHistory(effect.page)
                if (ownerGeneration != generation) return@launchEffect
                onEvent(CompanionEvent.Takedown(TakedownEvent.HistoryLoaded(effect.id, page, null)))
            }

            is TakedownEffect.Candidates -> {
                // A new candidates request cancels the previous one, so only the latest candidates
                // list can load.
                takedownCandidatesJob?.cancel()
                takedownCandidatesJob = launchEffect(
                    onFailure = {
                        failure(
                            it,
                            TakedownEvent.CandidatesLoaded(effect.id, null, it),
                        )
                    },
                ) {
                    takedownCandidatesLoad(effect, ownerGeneration)
                }
            }

            is TakedownEffect.Submit -> launchEffect(onFailure = {
                failure(it, TakedownEvent.MutationFinished(effect.id, null, it))
            }) {
                runTakedownSubmit(effect, ownerGeneration)
            }

            is TakedownEffect.Cancel -> launchEffect(onFailure = {
                failure(it, TakedownEvent.MutationFinished(effect.id, null, it))
            }) {
                runTakedownCancel(effect, ownerGeneration)
            }

            // Runs at once without a coroutine. It clears the repository's library data and resets
            // the open release and track to Idle so they reload.
            TakedownEffect.InvalidateLibrary -> {
                repository.invalidateLibrary()
                update { it.copy(
                    library = it.library.preferences(),
                    release = LoadState.Idle,
                    track = LoadState.Idle,
                ) }
            }
        }
    }

    /** Dispatches a takedown event through the companion reducer. */
    internal fun dispatchTakedownEvent(event: TakedownEvent) {
        onEvent(CompanionEvent.Takedown(event))
    }

    /** A debounced search effect is current under the same rules as runCurrentRequest. */
    internal fun runCurrentRequestForEffect(
        requestGeneration: Long,
        requestVersion: Long,
        effect: CompanionEffect,
        targetPage: Int,
    ): Boolean = runCurrentRequest(requestGeneration, requestVersion, effect as CompanionEffect.DebouncedSearch, targetPage)

    /**
     * A plain read followed by a write, unlike MutableStateFlow.update, which retries on
     * contention.
     */
    internal fun update(transform: (CompanionState) -> CompanionState) {
        mutableState.value = transform(mutableState.value)
    }

    /**
     * Every failure clears the password form. Unauthenticated and TermsRequired navigate away, and
     * all other failures are put on the state.
     */
    internal fun fail(failure: CompanionFailure) {
        mutableState.value = mutableState.value.copy(
            securityForm = PasswordForm(),
        )
        when (failure) {
            CompanionFailure.Unauthenticated -> navigationEvents.trySend(CompanionNavigation.SignIn)
            CompanionFailure.TermsRequired -> navigationEvents.trySend(CompanionNavigation.Terms)
            else -> mutableState.value = mutableState.value.withFailure(failure)
        }
    }

    /**
     * Failures that need sign-in or terms navigate. Otherwise the state helper decides whether
     * paged rows stay visible.
     */
    private fun retainPagedRowsOnFailure(failure: CompanionFailure) {
        if (failure.requiresRootNavigation()) {
            fail(failure)
            return
        }
        mutableState.value = mutableState.value.withRetainedPagedRowsOrFailure(failure)
    }

    /**
     * The generation is captured at launch, and a failure is reported only if it is unchanged.
     * onFailure returns Unit, so fail runs only when no handler is given.
     */
    private fun launchEffect(
        onFailure: ((CompanionFailure) -> Unit)? = null,
        block: suspend () -> Unit,
    ): Job {
        val ownerGeneration = generation
        return scope.launch {
            try {
                block()
            } catch (failure: CompanionException) {
                if (ownerGeneration == generation) onFailure?.invoke(failure.typedFailure) ?: fail(failure.typedFailure)
            } catch (_: CancellationException) {
                // Cancelled work reports no failure.
            } catch (_: Exception) {
                // Any exception that is not a DomainException is reported as
                // CompanionFailure.Network.
                if (ownerGeneration == generation) onFailure?.invoke(CompanionFailure.Network)
                    ?: fail(CompanionFailure.Network)
            }
        }.also { jobs += it }
    }

    private fun startTopicSave() {
        // Only one save loop runs at a time, and it needs a session and something to send. Toggles
        // made during a save stay queued for the running loop.
        if (topicJob != null || pendingTopics.isEmpty() || sessionId == null) return
        var attempted = emptyMap<String, Boolean>()
        update { it.copy(preferenceForm = it.preferenceForm.copy(topicSaving = true, topicFailed = false)) }
        // Values from the failed batch are put back only for topics not toggled again since then.
        // Example: news=true fails after the user set news=false, so false is kept.
        topicJob = launchEffect(onFailure = { failure ->
            attempted.forEach { (key, value) -> pendingTopics.putIfAbsent(key, value) }
            topicJob = null
            update { it.copy(preferenceForm = it.preferenceForm.copy(topicSaving = false, topicFailed = true)) }
            if (failure.requiresRootNavigation()) fail(failure)
        }) {
            while (pendingTopics.isNotEmpty()) {
                // Each pass takes everything queued so far, so toggles made during a request are
                // sent together in the next pass.
                attempted = pendingTopics.toMap(); pendingTopics.clear()
                val saved = repository.updatePreferences(PreferencesUpdateRequest(topics = attempted))
                update { it.copy(preferences = LoadState.Data(saved), preferenceForm = it.preferenceForm.copy(topicSaving = true)) }
            }
            topicJob = null
            update { it.copy(preferenceForm = it.preferenceForm.copy(topicSaving = false, topicFailed = false)) }
        }
    }

    /**
     * id holds the read's sequence number, not the notification id. As a data class it compares by
     * value, and the unique sequence number keeps entries apart.
     */
    private data class PendingNotificationRead(
        val id: Long,
        val createdAt: String?,
    )
}
