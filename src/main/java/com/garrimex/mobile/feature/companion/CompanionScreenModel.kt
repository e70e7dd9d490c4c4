/*
 * Maps deep link paths to companion routes, flags failures that need root navigation, and writes a
 * load failure into the state slot owned by the current route. withFailure replaces the route's
 * load state with an error. withRetainedPagedRowsOrFailure first tries to keep already-loaded rows
 * on the paged list routes, and falls back to withFailure when nothing was loaded.
 */
package com.garrimex.mobile.feature.companion

/**
 * Release and Track match only when a route built from the path's ids equals this route; a null
 * path matches nothing.
 */
internal fun CompanionRoute.matches(path: DeepLinkPath?): Boolean = when (path) {
    DeepLinkPath.Dashboard -> this == CompanionRoute.Home
    DeepLinkPath.Notifications -> this == CompanionRoute.Notifications
    DeepLinkPath.Profile -> this == CompanionRoute.Profile
    DeepLinkPath.Security -> this == CompanionRoute.Security
    // The legacy draft link opens the catalog rather than a release.
    DeepLinkPath.LegacyReleaseDraft -> this == CompanionRoute.Catalog
    is DeepLinkPath.Release -> this == CompanionRoute.Release(path.id)
    is DeepLinkPath.Track -> this == CompanionRoute.Track(path.releaseId, path.trackId)
    null -> false
}

internal fun CompanionFailure.requiresRootNavigation(): Boolean =
    this == CompanionFailure.Unauthenticated || this == CompanionFailure.TermsRequired

/**
 * Home holds no load state, so a failure there leaves the state unchanged.
 */
internal fun CompanionState.withFailure(failure: CompanionFailure): CompanionState = when (route) {
    CompanionRoute.Home -> this
    CompanionRoute.Catalog -> copy(catalog = LoadState.Error(failure))
    is CompanionRoute.Release -> copy(release = LoadState.Error(failure))
    is CompanionRoute.Track -> copy(track = LoadState.Error(failure))
    CompanionRoute.Search -> copy(searchResults = LoadState.Error(failure))
    CompanionRoute.Notifications -> copy(notifications = LoadState.Error(failure))
    // Loaded profile data survives a failure with refreshing cleared, and becomes an error only
    // when none was loaded; profileLoadFailure is set either way.
    CompanionRoute.Profile, is CompanionRoute.ProfileEdit -> copy(
        profileData = (profileData as? LoadState.Data)?.copy(refreshing = false)
            ?: LoadState.Error(failure),
        profileLoadFailure = failure,
    )
    CompanionRoute.Preferences -> copy(
        preferences = LoadState.Error(failure),
    )
    CompanionRoute.Security -> copy(devices = LoadState.Error(failure))
    // Devices shares the security load state.
    CompanionRoute.Devices -> copy(devices = LoadState.Error(failure))
    CompanionRoute.TeamAccess -> copy(teamAccess = LoadState.Error(failure))
}

internal fun CompanionState.withRetainedPagedRowsOrFailure(failure: CompanionFailure): CompanionState =
    when (route) {
        // For example, catalog rows loaded at currentPage 3 stay shown, catalogPage becomes 3 and
        // catalogPageFailure records the error; rows without page info reset catalogPage to 1.
        CompanionRoute.Catalog -> {
            val retainedRows = catalog as? LoadState.Data
            if (retainedRows != null) {
                copy(
                    catalog = retainedRows.copy(refreshing = false),
                    catalogPage = retainedRows.page?.currentPage ?: 1,
                    catalogPageFailure = failure,
                )
            } else {
                withFailure(failure)
            }
        }
        CompanionRoute.Search -> {
            val retainedRows = searchResults as? LoadState.Data
            if (retainedRows != null) {
                copy(
                    searchResults = retainedRows.copy(refreshing = false),
                    searchPage = retainedRows.page?.currentPage ?: 1,
                    searchPageFailure = failure,
                )
            } else {
                withFailure(failure)
            }
        }
        CompanionRoute.Notifications -> {
            val retainedRows = notifications as? LoadState.Data
            if (retainedRows != null) {
                copy(
                    notifications = retainedRows.copy(refreshing = false),
                    notificationPage = retainedRows.page?.currentPage ?: 1,
                    notificationPageFailure = failure,
                )
            } else {
                withFailure(failure)
            }
        }
        else -> withFailure(failure)
    }
