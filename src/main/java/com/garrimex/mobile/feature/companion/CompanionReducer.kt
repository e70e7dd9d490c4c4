/*
 * Turns each CompanionEvent into a new CompanionState plus a list of CompanionEffect values, and
 * does no I/O itself: loads, saves, searches and password changes are only requested as effects,
 * and their outcomes come back later as further events. The single reduce entry point dispatches
 * on the event type. It forwards nested takedown and library events to those states' own reduce
 * functions and wraps what they return. Larger cases go to private helpers for profile saving,
 * password change, track opening, deep links, restore reloads and notification reads. Several
 * flows span calls through state fields: pendingSessionRevokeId before revokingSessionId,
 * activeSecurityOperationId matched by completion events, search debounceToken, and pendingRoute
 * held until AuthAndTermsReady.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.app.ProfileEditScreen

/**
 * Holds no fields of its own; each result depends only on the passed state and event and on the
 * helper calls made along the way.
 */
object CompanionReducer {
    /**
     * Computes the branch result first, then applies one rule across all branches by comparing the
     * incoming route with the reduced route. Callers are expected to run the returned effects and
     * feed their outcomes back through this same function.
     */
    fun reduce(state: CompanionState, event: CompanionEvent): CompanionReduction {
        // This when has no else branch, so every CompanionEvent case must have a branch here and a
        // new event type will not compile until one is added.
        val reduced =
            when (event) {
                is CompanionEvent.OpenTakedown -> {
                    // Two takedown reductions are chained: OpenHistory runs first and Choose runs
                    // on its resulting state, so the choice applies to the opened history. Their
                    // effects are concatenated in that order. The library category is set to
                    // Takedown directly instead of through the library reducer, so no LoadLibrary
                    // effect is emitted on this path.
                    val history = state.takedowns.reduce(TakedownEvent.OpenHistory)
                    // Choose must see history.state, not state.takedowns; reducing from the
                    // original state would throw away what OpenHistory changed.
                    val chosen = history.state.reduce(TakedownEvent.Choose(event.releaseId))
                    CompanionReduction(
                        state.copy(
                            library = state.library.copy(category = LibraryCategory.Takedown),
                            takedowns = chosen.state,
                            route = CompanionRoute.Catalog,
                            activeNavigationTabId = "catalog",
                        ),
                        (history.effects + chosen.effects).map { CompanionEffect.Takedown(it) },
                    )
                }
                is CompanionEvent.Takedown -> {
                    // Forwards the nested event unchanged; only the effect type is wrapped so the
                    // caller sees a single effect stream.
                    val takedown = state.takedowns.reduce(event.event)
                    CompanionReduction(
                        state.copy(takedowns = takedown.state),
                        takedown.effects.map { CompanionEffect.Takedown(it) },
                    )
                }
                is CompanionEvent.Library -> {
                    // The library reducer may return a request; a LoadLibrary effect is added only
                    // when it is non-null, and it comes before any takedown effects in the list.
                    val library = state.library.reduce(event.event)
                    // Entering the takedown category also opens the takedown history.
                    val takedown =
                        if (library.state.category == LibraryCategory.Takedown) {
                            // The test reads the category after the library event, not whether it
                            // changed, so any library event that leaves the category at Takedown
                            // issues OpenHistory again.
                            state.takedowns.reduce(TakedownEvent.OpenHistory)
                        } else {
                            // Keeps the takedown state as it is for every other category, so both
                            // branches yield a TakedownReduction whose effects can be mapped
                            // below.
                            TakedownReduction(state.takedowns)
                        }
                    CompanionReduction(
                        state.copy(library = library.state, takedowns = takedown.state),
                        (library.request?.let { listOf(CompanionEffect.LoadLibrary(it)) } ?: emptyList()) +
                            takedown.effects.map { CompanionEffect.Takedown(it) },
                    )
                }
                is CompanionEvent.SessionRevokeRequested ->
                    state.copy(pendingSessionRevokeId = event.id).let(::CompanionReduction)
                // Clears only the pending choice; a revoke already confirmed keeps
                // revokingSessionId until SessionRevoked arrives.
                CompanionEvent.SessionRevokeCancelled ->
                    state.copy(pendingSessionRevokeId = null).let(::CompanionReduction)
                // Revocation takes two steps. Example: SessionRevokeRequested("d1") stores pending
                // d1; this event then sets revokingSessionId to d1 and emits RevokeSession("d1");
                // SessionRevoked("d1") clears both ids and removes d1 from the device list. With
                // no pending id, confirmation does nothing. The pending id is not cleared here.
                CompanionEvent.SessionRevokeConfirmed ->
                    state.pendingSessionRevokeId?.let {
                        CompanionReduction(state.copy(revokingSessionId = it), listOf(CompanionEffect.RevokeSession(it)))
                    } ?: CompanionReduction(state)
                is CompanionEvent.SessionRevoked ->
                    state.copy(
                        revokingSessionId = null,
                        pendingSessionRevokeId = null,
                        devices =
                            state.devices.mapData { devices ->
                                devices.filterNot { it.id == event.id }
                            },
                    ).let(::CompanionReduction)
                // Home resets the password form; the check at the end of reduce also resets it
                // whenever the route leaves Security.
                CompanionEvent.OpenHome ->
                    state.copy(
                        route = CompanionRoute.Home,
                        activeNavigationTabId = "home",
                        securityForm = PasswordForm(),
                    ).let(::CompanionReduction)
                // Clears catalogNotice, which redirectLegacyDraft sets, but keeps catalogStatus
                // and catalogPage, so the reload uses the filter and page already chosen.
                CompanionEvent.OpenCatalog ->
                    state.copy(
                        route = CompanionRoute.Catalog,
                        activeNavigationTabId = "catalog",
                        catalog = refreshing(state.catalog),
                        securityForm = PasswordForm(),
                        catalogNotice = null,
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadCatalog)) }
                is CompanionEvent.OpenRelease ->
                    state.copy(
                        route = CompanionRoute.Release(event.id),
                        selection = event.id,
                        release = refreshingWhen(state.release, state.route == CompanionRoute.Release(event.id)),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadRelease(event.id))) }
                is CompanionEvent.OpenTrack -> openTrack(state, event.releaseId, event.trackId)
                // Only switches the route; the query and results are kept and no search runs until
                // the query changes or is submitted.
                CompanionEvent.OpenSearch ->
                    state.copy(
                        route = CompanionRoute.Search,
                        activeNavigationTabId = "search",
                        securityForm = PasswordForm(),
                    ).let(::CompanionReduction)
                // Resets to page 1 but keeps the inbox category and the unread filter, so
                // LoadNotifications reloads the same filtered view from its first page.
                CompanionEvent.OpenNotifications ->
                    state.copy(
                        route = CompanionRoute.Notifications,
                        activeNavigationTabId = "notifications",
                        notificationPage = 1,
                        notifications = refreshing(state.notifications),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
                // Skips the reload while a profile save is in flight, while loaded data is already
                // refreshing, or while the first load is still Loading, so repeated triggers issue
                // only one LoadProfile. OpenProfile, by contrast, reloads every time.
                CompanionEvent.RefreshProfileArtwork ->
                    if (
                        !state.profileSaving &&
                            (state.profileData as? LoadState.Data)?.refreshing != true &&
                            state.profileData != LoadState.Loading
                    ) {
                        state.copy(
                            profileData = refreshing(state.profileData),
                            profileLoadFailure = null,
                        ).let { CompanionReduction(it, listOf(CompanionEffect.LoadProfile)) }
                    } else {
                        CompanionReduction(state)
                    }
                // Reloads every time and clears any earlier load failure before the new request.
                CompanionEvent.OpenProfile ->
                    state.copy(
                        route = CompanionRoute.Profile,
                        activeNavigationTabId = "profile",
                        profileData = refreshing(state.profileData),
                        profileLoadFailure = null,
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadProfile)) }
                is CompanionEvent.OpenProfileEdit -> {
                    // Only a full loaded profile counts. Summary data is treated the same as
                    // missing data, so the editor never seeds its form from a summary.
                    val availableProfile = (state.profileData as? LoadState.Data)?.items?.takeUnless { state.profileDataIsSummary }
                    val form = availableProfile?.toProfileForm()
                    // When no full profile is available, profileData becomes Loading, the earlier
                    // failure is cleared and LoadProfile is emitted. The form is rebuilt from
                    // server data unless the user has unsaved edits or a save is in flight; in
                    // those cases the existing form is kept. editorUi is carried over either way,
                    // and saving mirrors profileSaving. Example: a dirty form with displayName "A"
                    // survives reopening, while a clean form is replaced by the server values.
                    state.copy(
                        route = CompanionRoute.ProfileEdit(event.screen),
                        activeNavigationTabId = "profile",
                        profileData = if (availableProfile == null) LoadState.Loading else state.profileData,
                        profileLoadFailure = if (availableProfile == null) null else state.profileLoadFailure,
                        profile =
                            (
                                form
                                    ?.takeUnless { state.profile.dirty || state.profileSaving }
                                    ?.copy(editorUi = state.profile.editorUi)
                                    ?: state.profile
                            ).copy(saving = state.profileSaving),
                    )
                        .let {
                            CompanionReduction(
                                it,
                                if (availableProfile == null) listOf(CompanionEffect.LoadProfile) else emptyList(),
                            )
                        }
                }
                is CompanionEvent.ProfileDisplayNameChanged ->
                    if (state.profileSaving) {
                        // Display-name edits are dropped while a save is in flight. The locale
                        // branch below has no such check and accepts edits during a save.
                        CompanionReduction(state)
                    } else {
                        // Removes only the display_name error, so errors on other fields stay
                        // visible; the form-level message is cleared.
                        state.copy(
                            profile =
                                state.profile.copy(
                                    displayName = event.value,
                                    errors = state.profile.errors - "display_name",
                                    message = null,
                                ),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.ProfileLocaleChanged ->
                    state.copy(
                        profile =
                            state.profile.copy(
                                locale = event.value,
                                errors = state.profile.errors - "locale",
                                message = null,
                            ),
                    ).let(::CompanionReduction)
                is CompanionEvent.ProfileSocialChanged ->
                    if (state.profileSaving) {
                        CompanionReduction(state)
                    } else {
                        // Adds or replaces one platform key in socialLinks; other keys are left
                        // untouched.
                        state.copy(
                            profile =
                                state.profile.copy(
                                    socialLinks = state.profile.socialLinks + (event.key to event.value),
                                    errors = state.profile.errors - "social_links",
                                    message = null,
                                ),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.ProfileFieldChanged ->
                    if (state.profileSaving) {
                        CompanionReduction(state)
                    } else {
                        // This when is an expression over every ProfileField, so a new field needs
                        // its own branch here.
                        val updated =
                            when (event.field) {
                                ProfileField.NameMm -> state.profile.copy(nameMm = event.value)
                                ProfileField.Biography -> state.profile.copy(biography = event.value)
                                ProfileField.BiographyMm -> state.profile.copy(biographyMm = event.value)
                                ProfileField.Phone -> state.profile.copy(phone = event.value)
                                ProfileField.Address -> state.profile.copy(address = event.value)
                            }
                        // Unlike the single-field handlers above, any of these edits clears all
                        // field errors, not just the one for the edited field.
                        state.copy(
                            profile = updated.copy(errors = emptyMap(), message = null),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.ProfileGenreToggled -> toggleProfileGenre(state, event.id)
                is CompanionEvent.ProfileEditorUiChanged ->
                    state.copy(
                        profile = state.profile.copy(editorUi = event.value),
                    ).let(::CompanionReduction)
                // Puts genreIds back to the snapshot in editorUi.openingGenreIds, closes the
                // picker, empties its query and drops the genre error.
                CompanionEvent.ProfileGenresCancelled ->
                    state.copy(
                        profile =
                            state.profile.copy(
                                genreIds = state.profile.editorUi.openingGenreIds,
                                errors = state.profile.errors - "genre_ids",
                                editorUi = state.profile.editorUi.copy(genresOpen = false, genreQuery = ""),
                            ),
                    ).let(::CompanionReduction)
                // Asks for confirmation only when the form is dirty; for a clean form the flag
                // stays false.
                CompanionEvent.ProfileDiscardRequested ->
                    state.copy(
                        profile = state.profile.copy(discardConfirmation = state.profile.dirty),
                    ).let(::CompanionReduction)
                CompanionEvent.ProfileDiscardCancelled ->
                    state.copy(
                        profile = state.profile.copy(discardConfirmation = false),
                    ).let(::CompanionReduction)
                // Replaces the whole form with one rebuilt from the original server profile, or
                // with an empty form if there is none. This also resets editorUi and the
                // confirmation flag. The route does not change.
                CompanionEvent.ProfileDiscardConfirmed ->
                    state.copy(
                        profile = state.profile.original?.toProfileForm() ?: ProfileForm(),
                    ).let(::CompanionReduction)
                CompanionEvent.ProfileSaveSubmitted -> saveProfile(state)
                is CompanionEvent.ProfileSaved ->
                    state.copy(
                        profile = event.profile.toProfileForm().copy(message = "Profile updated."),
                        profileSaving = false,
                        profileData = LoadState.Data(event.profile),
                        profileDataIsSummary = false,
                        profileLoadFailure = null,
                    ).let(::CompanionReduction)
                is CompanionEvent.ProfileAvatarSelected ->
                    if (
                        state.profileSaving ||
                            state.route != CompanionRoute.ProfileEdit(ProfileEditScreen.PersonalArtist) ||
                            (event.owner != null && event.owner != state.profile.original?.id)
                    ) {
                        // Ignored while saving, when not on the PersonalArtist edit screen, or
                        // when a non-null owner differs from the original profile id. A null owner
                        // passes the owner check.
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            profile = state.profile.copy(avatar = event.avatar, errors = state.profile.errors - "avatar"),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.ProfileAvatarSelectionFailed ->
                    if (
                        state.profileSaving ||
                            state.route != CompanionRoute.ProfileEdit(ProfileEditScreen.PersonalArtist) ||
                            event.owner != state.profile.original?.id
                    ) {
                        CompanionReduction(state)
                    } else {
                        // Records the fixed error code under "avatar". Here the owner must equal
                        // original?.id outright, so a null owner passes only when the original id
                        // is also null.
                        state.copy(
                            profile =
                                state.profile.copy(
                                    errors = state.profile.errors + ("avatar" to "avatar_picker_failed"),
                                ),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.ProfileSaveFailed ->
                    state.copy(
                        profile =
                            state.profile.copy(
                                saving = false,
                                errors = event.fields.mapValues { (_, value) -> value.firstOrNull().orEmpty() },
                                message = "Profile could not be updated.",
                            ),
                        profileSaving = false,
                    ).let(::CompanionReduction)
                is CompanionEvent.PreferenceFormChanged ->
                    state.copy(
                        preferenceForm = event.form.copy(message = null, errors = emptyMap()),
                    ).let(::CompanionReduction)
                is CompanionEvent.PreferenceTopicChanged,
                CompanionEvent.PreferenceTopicRetry,
                -> CompanionReduction(state)
                // Marks the form as saving and clears its errors and message. The request is built
                // from the form values as they are before this copy.
                CompanionEvent.PreferenceSaveSubmitted ->
                    state.copy(
                        preferenceForm = state.preferenceForm.copy(saving = true, errors = emptyMap(), message = null),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.SavePreferences(state.preferenceForm.toRequest()))) }
                is CompanionEvent.PreferencesSaved ->
                    state.copy(
                        preferences = LoadState.Data(event.preferences),
                        preferenceForm = event.preferences.toForm().copy(message = "Notification preferences updated."),
                    ).let(::CompanionReduction)
                is CompanionEvent.PreferenceSaveFailed ->
                    state.copy(
                        preferenceForm =
                            state.preferenceForm.copy(
                                saving = false,
                                errors = event.fields.mapValues { (_, value) -> value.firstOrNull().orEmpty() },
                                message = "Preferences could not be updated.",
                            ),
                    ).let(::CompanionReduction)
                // Preferences, Security, Devices and TeamAccess all highlight the "profile" tab.
                CompanionEvent.OpenPreferences ->
                    state.copy(
                        route = CompanionRoute.Preferences,
                        activeNavigationTabId = "profile",
                        preferences = refreshing(state.preferences),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadPreferences)) }
                // Typed passwords are dropped, but submitting reflects any in-flight operation, so
                // returning mid-change shows a locked form.
                CompanionEvent.OpenSecurity ->
                    state.copy(
                        route = CompanionRoute.Security,
                        activeNavigationTabId = "profile",
                        securityForm = PasswordForm(submitting = state.activeSecurityOperationId != null),
                        devices = refreshing(state.devices),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadDevices)) }
                CompanionEvent.SecurityFormCleared ->
                    if (state.activeSecurityOperationId != null) {
                        // While a password change is in flight the form cannot be cleared; the
                        // same check blocks each field edit below.
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            securityForm = PasswordForm(),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.SecurityCurrentPasswordChanged ->
                    if (state.activeSecurityOperationId != null) {
                        CompanionReduction(state)
                    } else {
                        // Each field handler clears only the error keyed to its own field, plus
                        // the form-level message.
                        state.copy(
                            securityForm =
                                state.securityForm.copy(
                                    currentPassword = event.value,
                                    errors = state.securityForm.errors - "current_password",
                                    message = null,
                                ),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.SecurityPasswordChanged ->
                    if (state.activeSecurityOperationId != null) {
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            securityForm =
                                state.securityForm.copy(
                                    password = event.value,
                                    errors = state.securityForm.errors - "password",
                                    message = null,
                                ),
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.SecurityConfirmationChanged ->
                    if (state.activeSecurityOperationId != null) {
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            securityForm =
                                state.securityForm.copy(
                                    confirmation = event.value,
                                    errors = state.securityForm.errors - "password_confirmation",
                                    message = null,
                                ),
                        ).let(::CompanionReduction)
                    }
                // submitSecurity validates the form and, if that passes, starts a numbered
                // operation.
                CompanionEvent.SecuritySubmit -> submitSecurity(state)
                is CompanionEvent.SecurityFailed ->
                    if (state.activeSecurityOperationId != event.operationId) {
                        // A failure carrying another operation id, such as one from an earlier
                        // submit, is ignored, so only the current operation can unlock the form.
                        CompanionReduction(state)
                    } else {
                        // On the Security route the new password and confirmation are kept, the
                        // current password is blanked, and the failure's errors and message are
                        // shown. On any other route the form is reset completely. In both cases
                        // the active operation ends.
                        state.copy(
                            securityForm = if (state.route == CompanionRoute.Security) {
                                state.securityForm.copy(
                                    currentPassword = "",
                                    errors = event.failure.securityErrors(),
                                    submitting = false,
                                    message = event.failure.securityMessage(),
                                )
                            } else {
                                PasswordForm()
                            },
                            activeSecurityOperationId = null,
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.SecuritySucceeded ->
                    if (state.activeSecurityOperationId != event.operationId) {
                        CompanionReduction(state)
                    } else {
                        // Success resets the form with no message; a message appears only through
                        // SecurityReplacementInstalled.
                        state.copy(securityForm = PasswordForm(), activeSecurityOperationId = null).let(::CompanionReduction)
                    }
                // This event does not check an operation id or touch activeSecurityOperationId; it
                // replaces the form, with the sign-out notice shown only when the route is
                // Security.
                CompanionEvent.SecurityReplacementInstalled ->
                    state.copy(
                        securityForm =
                            PasswordForm(
                            message =
                                if (state.route == CompanionRoute.Security) {
                                    "Password updated. Your other sessions have been signed out."
                                } else {
                                    null
                                },
                        ),
                    ).let(::CompanionReduction)
                // Devices resets the password form, unlike Security, which keeps the in-flight
                // submitting flag.
                CompanionEvent.OpenDevices ->
                    state.copy(
                        route = CompanionRoute.Devices,
                        activeNavigationTabId = "profile",
                        devices = refreshing(state.devices),
                        securityForm = PasswordForm(),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadDevices)) }
                CompanionEvent.OpenTeamAccess ->
                    state.copy(
                        route = CompanionRoute.TeamAccess,
                        activeNavigationTabId = "profile",
                        teamAccess = refreshing(state.teamAccess),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadTeamAccess)) }
                // Handled the same way as a pending legacy draft deep link in AuthAndTermsReady.
                CompanionEvent.LegacyDraftRedirected -> redirectLegacyDraft(state)
                is CompanionEvent.NavigationRestored ->
                    state.copy(
                        route = event.route,
                        activeNavigationTabId = event.route.tabId(),
                        securityForm =
                            if (event.route == CompanionRoute.Security) {
                                // Restoring to Security keeps the typed form and relocks it if an
                                // operation is still active; restoring to any other route drops
                                // the form.
                                state.securityForm.copy(submitting = state.activeSecurityOperationId != null)
                            } else {
                                PasswordForm()
                            },
                    ).let(::CompanionReduction)
                is CompanionEvent.SearchQueryChanged -> {
                    // Each query change gets the next token. Example: token 4 and query "ab" give
                    // token 5, which is stored in the search state and carried in the effect, so a
                    // search for an earlier query carries a lower token.
                    val token = state.search.debounceToken + 1
                    val searchState = state.search.copy(query = event.query, debounceToken = token)
                    // Typing switches to the Search route from anywhere and resets to page 1. A
                    // blank query sets the results to Idle and emits nothing. Otherwise the old
                    // results are marked refreshing only if the trimmed query is unchanged and the
                    // view was on page 1. Example: "rock" to "rock " keeps them; "rock" to "roc"
                    // does not.
                    val nextState =
                        state.copy(
                            route = CompanionRoute.Search,
                            activeNavigationTabId = "search",
                            search = searchState,
                            searchResults =
                                if (event.query.isBlank()) {
                                    LoadState.Idle
                                } else {
                                    refreshingWhen(
                                        state.searchResults,
                                        event.query.trim() == state.search.query.trim() && state.searchPage == 1,
                                    )
                                },
                            searchPage = 1,
                            searchPageFailure = null,
                        )
                    CompanionReduction(
                        state = nextState,
                        effects =
                            if (event.query.isBlank()) {
                                emptyList()
                            } else {
                                listOf(CompanionEffect.DebouncedSearch(event.query, searchState.types, token))
                            },
                    )
                }
                // Resubmits the stored query with the current token instead of incrementing it; a
                // blank query does nothing.
                CompanionEvent.SearchSubmitted ->
                    if (state.search.query.isBlank()) {
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            searchResults = refreshingWhen(state.searchResults, state.searchPage == 1),
                            searchPage = 1,
                            searchPageFailure = null,
                        ).let { CompanionReduction(it, listOf(CompanionEffect.DebouncedSearch(state.search.query, state.search.types, state.search.debounceToken))) }
                    }
                is CompanionEvent.CatalogStatusChanged ->
                    state.copy(
                        catalogStatus = event.status,
                        catalogPage = 1,
                        catalogPageFailure = null,
                        catalog = refreshing(state.catalog),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadCatalog)) }
                is CompanionEvent.CatalogPageRequested ->
                    if (event.page < 1 || event.page == state.catalogPage) {
                        // Pages below 1 and the page already shown are ignored. No upper bound is
                        // checked here.
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            catalogPage = event.page,
                            catalogPageFailure = null,
                            catalog = refreshing(state.catalog),
                        ).let { CompanionReduction(it, listOf(CompanionEffect.LoadCatalog)) }
                    }
                is CompanionEvent.SearchPageRequested ->
                    if (
                        event.page < 1 ||
                            event.page == state.searchPage ||
                            state.search.query.isBlank()
                    ) {
                        // Also ignored when the query is blank. Unlike the catalog and
                        // notification pages, the results become Loading instead of refreshing.
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            searchPage = event.page,
                            searchPageFailure = null,
                            searchResults = LoadState.Loading,
                        ).let { CompanionReduction(it, listOf(CompanionEffect.DebouncedSearch(state.search.query, state.search.types, state.search.debounceToken))) }
                    }
                is CompanionEvent.NotificationCategoryChanged ->
                    if (
                        event.category == state.inbox.category ||
                        event.category !in setOf("all", "payment", "release", "takedown")
                    ) {
                        // Only "all", "payment", "release" and "takedown" are accepted, and
                        // choosing the current category does nothing.
                        CompanionReduction(state)
                    } else {
                        // The inbox is rebuilt from scratch, keeping only markAllPending. The
                        // saved notifications scroll position is removed, the unread filter turns
                        // off, and paging restarts at 1 with Loading.
                        state.copy(
                            inbox =
                                NotificationInboxState(
                                    category = event.category,
                                    markAllPending = state.inbox.markAllPending,
                                ),
                            scroll = state.scroll - "notifications",
                            notificationUnread = false,
                            notificationPage = 1,
                            notificationPageFailure = null,
                            notifications = LoadState.Loading,
                        ).let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
                    }
                CompanionEvent.NotificationMarkAll -> {
                    // The snapshot is read before markAllStarted changes the inbox, so the effect
                    // names the asOf of the page being shown; NotificationMarkAllFinished compares
                    // against it later.
                    val currentAsOf = state.inbox.page?.asOf
                    // Ignored while a mark-all is already pending, after a snapshot conflict has
                    // set markAllExpired, or before any notifications have loaded.
                    if (
                        state.inbox.markAllPending ||
                            state.inbox.markAllExpired ||
                            state.notifications !is LoadState.Data<*>
                    ) {
                        CompanionReduction(state)
                    } else {
                        state.copy(inbox = state.inbox.markAllStarted()).let {
                            // The request carries the inbox's window, category and scope. When no
                            // page info is present, pageSize is 25.
                            CompanionReduction(
                                state = it,
                                effects =
                                    listOf(
                                        CompanionEffect.MarkAllNotifications(
                                            snapshot = currentAsOf,
                                            windowDays = state.inbox.scope?.windowDays,
                                            category = state.inbox.category,
                                            pageSize = state.inbox.page?.pageSize ?: 25,
                                            scope = state.inbox.scope,
                                        ),
                                    ),
                            )
                        }
                    }
                }
                is CompanionEvent.NotificationMarkAllFinished ->
                    // A successful mark-all against an outdated snapshot reloads the first page instead.
                    if (event.success && event.snapshot != state.inbox.page?.asOf) {
                        // Clears the pending and allAcknowledged flags and reloads from page 1. A
                        // failed mark-all never takes this path.
                        state.copy(
                            inbox = state.inbox.copy(markAllPending = false, allAcknowledged = false),
                            notificationPage = 1,
                            notifications = refreshing(state.notifications),
                        ).let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
                    } else {
                        // A validation failure that names a "snapshot" field sets markAllExpired,
                        // which blocks further mark-all requests. The flag is recomputed on every
                        // finish, so a later success resets it to false.
                        val conflict =
                            event.failure
                                as? CompanionFailure.Validation
                        val snapshotConflict = conflict?.fields?.containsKey("snapshot") == true
                        val nextInbox =
                            state.inbox.markAllFinished(event.success).copy(markAllExpired = snapshotConflict)
                        // Keeps the page number the loaded data reports, falling back to
                        // notificationPage when nothing is loaded.
                        val previousPage = (state.notifications as? LoadState.Data)?.page?.currentPage ?: state.notificationPage
                        // On success every loaded item without readAt is marked with "local";
                        // items that were already read keep their timestamp. On failure the items
                        // are left unchanged.
                        val nextNotifications =
                            if (event.success) {
                                (state.notifications as? LoadState.Data)
                                    ?.let { data ->
                                        data.copy(
                                            items = data.items.map { notification ->
                                                notification.copy(readAt = notification.readAt ?: "local")
                                            },
                                            refreshing = false,
                                        )
                                    } ?: state.notifications
                            } else {
                                state.notifications
                            }
                        // The unread count is published only when the inbox has a window applied;
                        // otherwise it becomes null.
                        state.copy(
                            inbox = nextInbox,
                            notificationPage = previousPage,
                            notifications = nextNotifications,
                            notificationUnreadCount = if (nextInbox.windowApplied) nextInbox.unreadCount else null,
                        ).let(::CompanionReduction)
                    }
                is CompanionEvent.NotificationUnreadChanged ->
                    state.copy(
                        notificationUnread = event.unread,
                        notificationPage = 1,
                        notificationPageFailure = null,
                        notifications =
                            refreshingWhen(
                                state.notifications,
                                event.unread == state.notificationUnread &&
                                    state.notificationPage == 1,
                            ),
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
                is CompanionEvent.NotificationPageRequested ->
                    if (event.page < 1 || event.page == state.notificationPage) {
                        // Same bounds rule as the catalog: below 1 or the current page is ignored,
                        // with no upper limit.
                        CompanionReduction(state)
                    } else {
                        state.copy(
                            notificationPage = event.page,
                            notificationPageFailure = null,
                            notifications = refreshing(state.notifications),
                        ).let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
                    }
                // Only the Catalog, Search and Notifications routes have a paged load to retry.
                CompanionEvent.RetryPagedLoad -> retryPagedLoad(state)
                // Forces the release to reload even on a track route; Restored at 611 reuses a
                // release already loaded for that track.
                CompanionEvent.RefreshCurrentRoute -> reloadRestored(state, refreshRelease = true)
                is CompanionEvent.DeepLinkReceived ->
                    DeepLink.parse(event.raw).let { path ->
                        if (path == null) {
                            // An unparseable link clears any earlier pending route instead of
                            // keeping it.
                            state.copy(pendingRoute = null).let(::CompanionReduction)
                        } else {
                            // The parsed path only waits here; it is acted on when
                            // AuthAndTermsReady arrives.
                            state.copy(
                                pendingRoute = path,
                            ).let(::CompanionReduction)
                        }
                    }
                is CompanionEvent.DeepLinkResolved -> resolveDeepLink(state, event.resolution)
                // A legacy draft link is handled locally. Any other pending path is sent for
                // resolution as its canonical URL and stays pending until DeepLinkResolved, and
                // every outcome of resolveDeepLink clears it.
                CompanionEvent.AuthAndTermsReady ->
                    when (val path = state.pendingRoute) {
                        DeepLinkPath.LegacyReleaseDraft -> redirectLegacyDraft(state)
                        null -> CompanionReduction(state)
                        else ->
                            CompanionReduction(
                                state = state,
                                effects = listOf(CompanionEffect.ResolvePendingDeepLink(DeepLink.canonicalUrl(path))),
                            )
                    }
                is CompanionEvent.ScrollChanged ->
                    state.copy(scroll = state.scroll + (event.key to event.position)).let(::CompanionReduction)
                // Recreation keeps the state as it is, while Restored at 611 reloads the data for
                // the current route.
                CompanionEvent.Recreated -> CompanionReduction(state)
                CompanionEvent.Restored -> reloadRestored(state)
                is CompanionEvent.NotificationRead -> {
                    val notifications = state.notifications as? LoadState.Data
                    // Acts only when the id is in the loaded list and still unread; otherwise
                    // neither the inbox nor the list changes and no MarkRead is sent.
                    val target = notifications?.items?.any {
                        it.id == event.id && !it.read
                    } == true
                    if (!target) {
                        CompanionReduction(state)
                    } else {
                        // The inbox is updated first so that markNotificationRead reads the new
                        // window and unread count from it.
                        val inbox = state.inbox.read(event.id)
                        markNotificationRead(
                            state.copy(
                                inbox = inbox,
                            ),
                            id = event.id,
                            read = true,
                        )
                    }
                }
                is CompanionEvent.NotificationReadConfirmed ->
                    markNotificationRead(
                        state.copy(
                            inbox = state.inbox.read(event.id),
                        ),
                        id = event.id,
                        read = true,
                        effect = false,
                    )
                is CompanionEvent.NotificationReadRolledBack ->
                    markNotificationRead(
                        state.copy(
                            inbox = state.inbox.rollbackRead(event.id),
                        ),
                        id = event.id,
                        read = false,
                        effect = false,
                    )
                is CompanionEvent.NotificationUnreadRequested -> CompanionReduction(state)
            }

        // Leaving the security screen drops any typed passwords.
        return if (state.route == CompanionRoute.Security && reduced.state.route != CompanionRoute.Security) {
            // The check compares the route before and after the event, so it covers every branch
            // at once, including deep-link, restore and helper paths that change the route.
            reduced.copy(
                state =
                    reduced.state.copy(
                        securityForm = PasswordForm(),
                    ),
            )
        } else {
            reduced
        }
    }

    // Loaded data stays visible while it reloads; see LoadState.refreshing and refreshingWhen.
    private fun <T> refreshing(state: LoadState<T>): LoadState<T> = state.refreshing()

    private fun <T> refreshingWhen(state: LoadState<T>, condition: Boolean): LoadState<T> = state.refreshingWhen(condition)

    /**
     * Adding a genre requires an option with that id marked selectable among the original
     * profile's selected genres and options. Removing is allowed for any id already chosen. Edits
     * are blocked while a save is in flight.
     */
    private fun toggleProfileGenre(state: CompanionState, id: String): CompanionReduction {
        if (state.profileSaving) return CompanionReduction(state)
        val profile = state.profile
        val authoritativeOptions = profile.original?.let { original ->
            original.selectedGenres + original.genreOptions
        }.orEmpty()
        // With no original profile the option list is empty, so nothing can be added, but existing
        // ids can still be removed.
        if (!profile.genreIds.contains(id) && authoritativeOptions.none { it.id == id && it.selectable }) {
            return CompanionReduction(state)
        }
        val nextIds =
            if (profile.genreIds.contains(id)) {
                profile.genreIds - id
            } else {
                profile.genreIds + id
            }
        // The cap of 3 applies only when the set grows. Example: [a,b,c] plus d gives size 4,
        // which is greater than 3 and than 3, so the ids stay unchanged and the errors map is
        // replaced by this one error. With 5 ids already set, removing one gives 4, which is not
        // greater than 5, so it goes through.
        return if (nextIds.size > 3 && nextIds.size > profile.genreIds.size) {
            state.copy(
                profile = profile.copy(errors = mapOf("genre_ids" to "Choose up to 3 genres.")),
            ).let(::CompanionReduction)
        } else {
            state.copy(
                profile =
                    profile.copy(
                        genreIds = nextIds,
                        errors = profile.errors - "genre_ids",
                        message = null,
                    ),
            ).let(::CompanionReduction)
        }
    }

    /**
     * Saves only from a ProfileEdit route, and only when no save is running and full (not summary)
     * profile data is loaded. Each screen sends its own request. Local validation can stop the
     * save before any effect is emitted.
     */
    private fun saveProfile(state: CompanionState): CompanionReduction {
        val screen = (state.route as? CompanionRoute.ProfileEdit)?.screen ?: return CompanionReduction(state)
        if (
            state.profileSaving ||
            state.profileDataIsSummary ||
            state.profileData !is LoadState.Data
        ) {
            return CompanionReduction(state)
        }
        val profile = state.profile
        val errors =
            buildMap {
                // Lengths are counted with unicodeCodepointCount. An over-long biography is
                // flagged only when it differs from the original, so an unchanged 600-character
                // server value still saves.
                if (screen == ProfileEditScreen.PersonalArtist) {
                    if (profile.displayName.isBlank() || profile.displayName.unicodeCodepointCount() > 200) put("display_name", "Enter an artist name up to 200 characters.")
                    if (profile.biography.unicodeCodepointCount() > 500 && profile.biography != profile.original?.biography) put("biography", "Use no more than 500 characters.")
                    if (profile.biographyMm.unicodeCodepointCount() > 500 && profile.biographyMm != profile.original?.biographyMm) put("biography_mm", "Use no more than 500 characters.")
                }
                // Only the contact field currently open in the editor is validated, matching the
                // single field sent below.
                if (screen == ProfileEditScreen.Contact) {
                    if (profile.editorUi.contactField == ProfileField.Phone && profile.phone.unicodeCodepointCount() > 128) put("phone", "Use no more than 128 characters.")
                    if (profile.editorUi.contactField == ProfileField.Address && profile.address.unicodeCodepointCount() > 5000) put("address", "Use no more than 5000 characters.")
                }
            }
        // Errors replace the whole errors map and no saving flag is set, so the user can correct
        // the fields and submit again.
        if (errors.isNotEmpty()) {
            return state.copy(profile = profile.copy(errors = errors)).let(::CompanionReduction)
        }
        val effect =
            when (screen) {
                // The artist screen sends all of its fields together, avatar included.
                ProfileEditScreen.PersonalArtist ->
                    CompanionEffect.SaveProfile(
                        ProfileUpdateRequest(
                            displayName = profile.displayName,
                            nameMm = profile.nameMm,
                            biography = profile.biography,
                            biographyMm = profile.biographyMm,
                            genreIds = profile.genreIds,
                            avatar = profile.avatar,
                        ),
                    )
                // A contact save sends exactly one of phone or address; any other contactField
                // value leaves the state as it is and emits nothing.
                ProfileEditScreen.Contact ->
                    when (profile.editorUi.contactField) {
                        ProfileField.Phone ->
                            CompanionEffect.SaveContact(
                                ContactUpdateRequest(phone = profile.phone),
                            )
                        ProfileField.Address ->
                            CompanionEffect.SaveContact(
                                ContactUpdateRequest(address = profile.address),
                            )
                        else -> return CompanionReduction(state)
                    }
                ProfileEditScreen.Social -> {
                    // Only the four listed platforms can be saved; a missing or other key leaves
                    // the state as it is.
                    val field = profile.editorUi.socialField?.takeIf { it in setOf("facebook", "tiktok", "youtube", "instagram") }
                        ?: return CompanionReduction(state)
                    // A platform with no entry is sent as an empty string.
                    val value = profile.socialLinks[field].orEmpty()
                    CompanionEffect.SaveProfile(
                        ProfileUpdateRequest(socialLinks = mapOf(field to value)),
                    )
                }
                // The Locale screen produces no save request here.
                ProfileEditScreen.Locale -> return CompanionReduction(state)
            }
        // The saving flag is set on both the form and the state; ProfileSaved and
        // ProfileSaveFailed clear both of them.
        val next =
            state.copy(
                profile = profile.copy(saving = true, errors = emptyMap(), message = null),
                profileSaving = true,
            )
        return CompanionReduction(next, listOf(effect))
    }

    /**
     * Runs only on the Security route with no active operation and no submitting form, so repeated
     * taps start a single change.
     */
    private fun submitSecurity(state: CompanionState): CompanionReduction {
        if (
            state.route != CompanionRoute.Security ||
            state.activeSecurityOperationId != null ||
            state.securityForm.submitting
        ) {
            return CompanionReduction(state)
        }
        val form = state.securityForm
        val errors =
            buildMap {
                // Rules: the current password must be present. The new password must be non-blank,
                // 8 to 128 code points, and different from the current one; only the first rule it
                // breaks is reported. Example: "abc" gets "Use at least 8 characters." The
                // confirmation is compared with the password even when the password itself failed.
                if (form.currentPassword.isBlank()) put("current_password", "Enter your current password.")
                if (form.password.isBlank()) {
                    put("password", "Enter a new password.")
                } else if (form.password.unicodeCodepointCount() < 8) {
                    put("password", "Use at least 8 characters.")
                } else if (form.password.unicodeCodepointCount() > 128) {
                    put("password", "Use no more than 128 characters.")
                } else if (form.password == form.currentPassword) {
                    put("password", "Choose a different password.")
                }
                if (form.confirmation.isBlank()) {
                    put("password_confirmation", "Confirm your new password.")
                } else if (form.confirmation != form.password) {
                    put("password_confirmation", "Passwords do not match.")
                }
            }
        // On errors no operation starts; the form shows the field errors and a summary message.
        if (errors.isNotEmpty()) {
            return state.copy(
                    securityForm = form.copy(errors = errors, message = "Correct the highlighted fields."),
                ).let(::CompanionReduction)
        }
        // The id is the stored sequence plus one, for example 2 becomes 3. It is saved as both the
        // sequence and the active id, and SecurityFailed and SecuritySucceeded are matched against
        // it.
        val operationId = state.securityOperationSequence + 1
        return state.copy(
            securityOperationSequence = operationId,
            activeSecurityOperationId = operationId,
            securityForm = form.copy(submitting = true, errors = emptyMap(), message = null),
        ).let {
            CompanionReduction(
                it,
                listOf(
                    CompanionEffect.ChangePassword(
                        operationId = operationId,
                        request =
                            PasswordChangeRequest(
                                currentPassword = form.currentPassword,
                                password = form.password,
                                confirmation = form.confirmation,
                            ),
                    ),
                ),
            )
        }
    }

    /**
     * Opens a track and requests only the release and track data that is missing. It reuses a
     * release already loaded or loading for the same id, and a cached track when the route is
     * unchanged.
     */
    private fun openTrack(
        state: CompanionState,
        releaseId: String,
        trackId: String,
    ): CompanionReduction {
        val nextRoute = CompanionRoute.Track(releaseId, trackId)
        // releaseMatches depends on loadedFor returning non-null for this release id.
        val releaseMatches = state.release.loadedFor(releaseId) != null
        // A release already loading for the same release id needs no second request.
        val releasePending =
            state.release == LoadState.Loading &&
                (
                    state.route == CompanionRoute.Release(releaseId) ||
                        (state.route as? CompanionRoute.Track)?.releaseId == releaseId
                )
        val track = state.track as? LoadState.Data
        // The cached track is reusable only if both its track id and its release id match.
        val cachedTrackMatches =
            track?.items?.id == trackId &&
                track?.items?.releaseId == releaseId
        // On the same route with a matching cache the track is kept. Moving between tracks of the
        // same release marks the old track refreshing. Anything else starts from Loading.
        val nextTrack =
            when {
                state.route == nextRoute && cachedTrackMatches -> state.track
                (state.route as? CompanionRoute.Track)?.releaseId == releaseId ->
                    refreshing(state.track)
                else -> LoadState.Loading
            }
        val effects = buildList<CompanionEffect> {
            // Example: from Release("r1") with the release still Loading, opening Track("r1","t1")
            // finds the release pending, so no second LoadRelease is sent; only LoadTrack is
            // emitted and the track becomes Loading.
            if (!releaseMatches && !releasePending) add(CompanionEffect.LoadRelease(releaseId))
            if (state.route != nextRoute || !cachedTrackMatches) {
                add(CompanionEffect.LoadTrack(releaseId, trackId))
            }
        }
        // A release that does not match is set to Loading, which leaves an already-pending load
        // for the same id as it was.
        val next =
            state.copy(
                route = nextRoute,
                selection = trackId,
                release = if (releaseMatches) state.release else LoadState.Loading,
                track = nextTrack,
            )
        return CompanionReduction(next, effects)
    }

    /**
     * Each outcome, including rejection, clears pendingRoute, so a link is acted on at most once.
     */
    private fun resolveDeepLink(
        state: CompanionState,
        resolution: DeepLinkResolution,
    ): CompanionReduction {
        if (!resolution.resolved) {
            return state.copy(
                pendingRoute = null,
            ).let { CompanionReduction(it) }
        }
        return when (resolution.destination) {
            DeepLinkDestination.Dashboard ->
                state.copy(
                    route = CompanionRoute.Home,
                    activeNavigationTabId = "home",
                    pendingRoute = null,
                ).let(::CompanionReduction)
            DeepLinkDestination.Notifications ->
                state.copy(
                    route = CompanionRoute.Notifications,
                    activeNavigationTabId = "notifications",
                    notifications = refreshing(state.notifications),
                    pendingRoute = null,
                ).let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
            DeepLinkDestination.Security ->
                state.copy(
                    route = CompanionRoute.Security,
                    activeNavigationTabId = "profile",
                    securityForm = PasswordForm(submitting = state.activeSecurityOperationId != null),
                    devices = refreshing(state.devices),
                    pendingRoute = null,
                ).let { CompanionReduction(it, listOf(CompanionEffect.LoadDevices)) }
            DeepLinkDestination.Profile ->
                state.copy(
                    route = CompanionRoute.Profile,
                    activeNavigationTabId = "profile",
                    profileData = refreshing(state.profileData),
                    profileLoadFailure = null,
                    pendingRoute = null,
                ).let { CompanionReduction(it, listOf(CompanionEffect.LoadProfile)) }
            DeepLinkDestination.Release -> {
                // Only an id passing isPublicId("rel") opens; anything else just drops the pending
                // link.
                val id = resolution.publicId?.takeIf { it.isPublicId("rel") }
                if (id == null) {
                    state.copy(
                        pendingRoute = null,
                    ).let { CompanionReduction(it) }
                } else {
                    // Unlike OpenRelease, the release is always reset to Loading instead of being
                    // kept while it refreshes.
                    state.copy(
                        route = CompanionRoute.Release(id),
                        selection = id,
                        release = LoadState.Loading,
                        pendingRoute = null,
                    ).let { CompanionReduction(it, listOf(CompanionEffect.LoadRelease(id))) }
                }
            }
            DeepLinkDestination.Track -> {
                val canonical = state.pendingRoute as? DeepLinkPath.Track
                val trackId = resolution.publicId?.takeIf { it.isPublicId("trk") }
                // The resolved track id must match the one in the pending Track path. The release
                // id comes from that pending path, not from the resolution.
                if (canonical == null || trackId == null || canonical.trackId != trackId) {
                    state.copy(
                        pendingRoute = null,
                    ).let { CompanionReduction(it) }
                } else {
                    // pendingRoute is cleared before openTrack runs, so the returned state no
                    // longer holds the link.
                    openTrack(
                        state.copy(
                            pendingRoute = null,
                        ),
                        canonical.releaseId,
                        trackId,
                    )
                }
            }
        }
    }

    /**
     * Lands on the read-only catalog with an explanatory notice, reloads it and clears any pending
     * deep link.
     */
    private fun redirectLegacyDraft(state: CompanionState): CompanionReduction {
        val next =
            state.copy(
                route = CompanionRoute.Catalog,
                activeNavigationTabId = "catalog",
                catalogNotice =
                    "Release creation and editing are available on Members web. " +
                        "Mobile shows the read-only release catalog.",
                pendingRoute = null,
                catalog = refreshing(state.catalog),
            )
        return CompanionReduction(next, listOf(CompanionEffect.LoadCatalog))
    }

    /**
     * Reloads whatever the current route displays. Home needs nothing. refreshRelease forces the
     * release to reload on a track route even when it is already loaded for that release.
     */
    private fun reloadRestored(
        state: CompanionState,
        refreshRelease: Boolean = false,
    ): CompanionReduction =
        when (val route = state.route) {
            CompanionRoute.Home -> CompanionReduction(state)
            CompanionRoute.Catalog ->
                state.copy(catalog = refreshing(state.catalog))
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadCatalog)) }
            is CompanionRoute.Release ->
                state.copy(release = refreshing(state.release))
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadRelease(route.id))) }
            is CompanionRoute.Track -> {
                // The release is kept only when not forced and already loaded for the track's
                // release; otherwise it is refreshed and requested again.
                val releaseLoaded =
                    !refreshRelease && state.release.loadedFor(route.releaseId) != null
                val nextState =
                    state.copy(
                        track = refreshing(state.track),
                        release = if (releaseLoaded) state.release else refreshing(state.release),
                    )
                val effects = buildList<CompanionEffect> {
                    if (!releaseLoaded) add(CompanionEffect.LoadRelease(route.releaseId))
                    add(CompanionEffect.LoadTrack(route.releaseId, route.trackId))
                }
                CompanionReduction(nextState, effects)
            }
            // A blank query has nothing to search, so the state is returned as is.
            CompanionRoute.Search ->
                if (state.search.query.isBlank()) {
                    CompanionReduction(state)
                } else {
                    state.copy(searchResults = refreshing(state.searchResults)).let {
                        CompanionReduction(it, listOf(CompanionEffect.DebouncedSearch(state.search.query, state.search.types, state.search.debounceToken)))
                    }
                }
            // Notifications restart at page 1; the other routes keep their page.
            CompanionRoute.Notifications ->
                state.copy(notificationPage = 1, notifications = refreshing(state.notifications))
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
            // Profile reloads are unconditional and clear any earlier failure.
            CompanionRoute.Profile ->
                state
                    .copy(
                        profileData = refreshing(state.profileData),
                        profileLoadFailure = null,
                    )
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadProfile)) }
            is CompanionRoute.ProfileEdit ->
                state
                    .copy(
                        profileData = if (state.profileDataIsSummary) LoadState.Loading else refreshing(state.profileData),
                        profileLoadFailure = null,
                    )
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadProfile)) }
            // Preferences, Security, Devices and TeamAccess each refresh their one data set;
            // Security and Devices both reload devices.
            CompanionRoute.Preferences ->
                state.copy(preferences = refreshing(state.preferences))
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadPreferences)) }
            CompanionRoute.Security ->
                state.copy(devices = refreshing(state.devices))
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadDevices)) }
            CompanionRoute.Devices ->
                state.copy(devices = refreshing(state.devices))
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadDevices)) }
            CompanionRoute.TeamAccess ->
                state.copy(teamAccess = refreshing(state.teamAccess))
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadTeamAccess)) }
        }

    /**
     * Updates one item in the loaded list, the notificationRead id set and the published unread
     * count. Only user-initiated reads pass effect as true and emit MarkRead; confirm and rollback
     * events only adjust local state.
     */
    private fun markNotificationRead(
        state: CompanionState,
        id: String,
        read: Boolean,
        effect: Boolean = true,
    ): CompanionReduction {
        val notifications =
            state.notifications.mapData { current ->
                current.map { item ->
                    if (item.id == id) {
                        if (read) {
                            // An existing readAt is kept; otherwise the item is marked "local".
                            item.copy(readAt = item.readAt ?: "local")
                        } else {
                            // Only a locally assumed read is undone on rollback.
                            if (item.readAt == "local" && !state.inbox.allAcknowledged) {
                                item.copy(readAt = null)
                            } else {
                                // A server timestamp, or any read after allAcknowledged was set,
                                // is left as read on rollback.
                                item
                            }
                        }
                    } else {
                        item
                    }
                }
            }
        // The unread count comes from the inbox that the caller has already updated, and is null
        // unless a window is applied.
        return state.copy(
            notifications = notifications,
            notificationRead = if (read) state.notificationRead + id else state.notificationRead - id,
            notificationUnreadCount = if (state.inbox.windowApplied) state.inbox.unreadCount else null,
        ).let { CompanionReduction(it, if (effect) listOf(CompanionEffect.MarkRead(id)) else emptyList()) }
    }

    /**
     * Clears the page failure and reloads the same page; routes without a paged list return the
     * state unchanged.
     */
    private fun retryPagedLoad(state: CompanionState): CompanionReduction =
        when (state.route) {
            CompanionRoute.Catalog ->
                state.copy(catalog = refreshing(state.catalog), catalogPageFailure = null)
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadCatalog)) }
            CompanionRoute.Search ->
                if (state.search.query.isBlank()) {
                    CompanionReduction(state)
                } else {
                    state.copy(searchResults = refreshing(state.searchResults), searchPageFailure = null)
                        .let {
                            CompanionReduction(
                                it,
                                listOf(
                                    CompanionEffect.DebouncedSearch(
                                        state.search.query,
                                        state.search.types,
                                        state.search.debounceToken,
                                    ),
                                ),
                            )
                        }
                }
            CompanionRoute.Notifications ->
                state.copy(notifications = refreshing(state.notifications), notificationPageFailure = null)
                    .let { CompanionReduction(it, listOf(CompanionEffect.LoadNotifications)) }
            else -> CompanionReduction(state)
        }
}
