/*
 * Holds the whole UI state of the companion feature as one immutable value. Navigation, loaded
 * data for each screen, paging, form input and markers for in-flight operations sit side by side.
 * Any change produces a new snapshot through the generated copy function instead of mutating
 * shared fields.
 */
package com.garrimex.mobile.feature.companion

/**
 * Every property has a default, so CompanionState() is a valid starting state. Each LoadState
 * begins Idle, the three page counters begin at 1, the route is Home with tab id "home",
 * securityOperationSequence is 0, and every nullable field starts null. As a data class, equality
 * compares all fields, so two snapshots that differ in any single field are unequal.
 */
data class CompanionState(
    val inbox: NotificationInboxState = NotificationInboxState(),
    val library: LibraryState = LibraryState(),
    val takedowns: TakedownState = TakedownState(),
    val route: CompanionRoute = CompanionRoute.Home,
    val pendingRoute: DeepLinkPath? = null,
    val activeNavigationTabId: String = "home",
    val selection: String? = null,
    val scroll: Map<String, ScrollPosition> = emptyMap(),
    val search: SearchState = SearchState(),
    val catalogStatus: ReleaseStatus? = null,
    val notificationUnread: Boolean = false,
    val catalogPage: Int = 1,
    val searchPage: Int = 1,
    val notificationPage: Int = 1,
    val catalogPageFailure: CompanionFailure? = null,
    val catalogNotice: String? = null,
    val searchPageFailure: CompanionFailure? = null,
    val notificationPageFailure: CompanionFailure? = null,
    val profile: ProfileForm = ProfileForm(),
    val profileSaving: Boolean = false,
    val preferenceForm: PreferenceForm = PreferenceForm(),
    val securityForm: PasswordForm = PasswordForm(),
    val activeSecurityOperationId: Long? = null,
    val securityOperationSequence: Long = 0,
    val securitySelection: String? = null,
    val catalog: LoadState<List<ReleaseCard>> = LoadState.Idle,
    val release: LoadState<ReleaseDetail> = LoadState.Idle,
    val track: LoadState<TrackDetail> = LoadState.Idle,
    val searchResults: LoadState<List<SearchResult>> = LoadState.Idle,
    val notifications: LoadState<List<Notification>> = LoadState.Idle,
    val profileData: LoadState<Profile> = LoadState.Idle,
    val profileDataIsSummary: Boolean = false,
    val profileLoadFailure: CompanionFailure? = null,
    val preferences: LoadState<NotificationPreferences> = LoadState.Idle,
    val devices: LoadState<List<TrustedDevice>> = LoadState.Idle,
    val teamAccess: LoadState<TeamAccess> = LoadState.Idle,
    val notificationRead: Set<String> = emptySet(),
    val notificationUnreadCount: Int? = null,
    val pendingSessionRevokeId: String? = null,
    val revokingSessionId: String? = null,
)
