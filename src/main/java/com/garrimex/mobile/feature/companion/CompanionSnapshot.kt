package com.garrimex.mobile.feature.companion

object CompanionSnapshot {
    /**
     * Only the returned snapshot carries creatorId; it is stored as given and defaults to null.
     */
    fun save(state: CompanionState, creatorId: String? = null): CompanionSavedState {
        return CompanionSavedState(
            creatorId = creatorId,
            route = state.route,
            pendingRoute = state.pendingRoute,
            tab = state.activeNavigationTabId,
            selection = state.selection,
            scroll = state.scroll.mapValues { (_, position) ->
                ScrollPosition(
                    index = position.index.coerceAtLeast(0),
                    offset = position.offset.coerceAtLeast(0),
                )
            },
            // Keeps the first field and resets the second to 0.
            search = state.search.run { copy(component1(), 0L) },
            catalogStatus = state.catalogStatus,
            notificationUnread = state.notificationUnread,
            catalogPage = state.catalogPage.coerceAtLeast(1),
            searchPage = state.searchPage.coerceAtLeast(1),
            notificationPage = state.notificationPage.coerceAtLeast(1),
            profileErrorFields = state.profile.errors.keys,
            preferenceForm = state.preferenceForm.copy(
                errors = state.preferenceForm.errors.mapValues { "Invalid value" },
            ),
            securitySelection = state.securitySelection,
            library = state.library.preferences(),
        )
    }

    /**
     * Page counters are not read from the snapshot: catalog, search and notification pages always
     * restart at 1, and the profile form holds only the saved error keys, each mapped to "Invalid
     * value".
     */
    fun restore(saved: CompanionSavedState): CompanionState {
        return CompanionState(
            library = saved.library.preferences(),
            route = saved.route,
            pendingRoute = saved.pendingRoute,
            activeNavigationTabId = saved.tab,
            selection = saved.selection,
            scroll = saved.scroll,
            search = saved.search,
            catalogStatus = saved.catalogStatus,
            notificationUnread = saved.notificationUnread,
            catalogPage = 1,
            searchPage = 1,
            notificationPage = 1,
            profile = ProfileForm(
                errors = saved.profileErrorFields.associateWith { "Invalid value" },
            ),
            preferenceForm = saved.preferenceForm,
            securitySelection = saved.securitySelection,
        )
    }
}
