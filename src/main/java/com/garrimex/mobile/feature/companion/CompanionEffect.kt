/*
 * Defines the closed set of side-effect requests for the companion feature as values: objects
 * carry no data, and data classes carry the ids or request payloads that effect needs.
 */
package com.garrimex.mobile.feature.companion

/**
 * Because the interface is sealed, a when over CompanionEffect can be exhaustive with no else
 * branch.
 */
sealed interface CompanionEffect {
    data object LoadProfile : CompanionEffect
    data object LoadDevices : CompanionEffect
    data class RevokeSession(val id: String) : CompanionEffect
    data class SaveProfile(val request: ProfileUpdateRequest) : CompanionEffect
    data class SaveContact(val request: ContactUpdateRequest) : CompanionEffect
    data class SavePreferences(val request: PreferencesUpdateRequest) : CompanionEffect
    data object LoadPreferences : CompanionEffect
    data class LoadLibrary(val request: LibraryRequest) : CompanionEffect
    data object LoadCatalog : CompanionEffect
    data class LoadRelease(val id: String) : CompanionEffect
    data class LoadTrack(val releaseId: String, val id: String) : CompanionEffect
    data object LoadTeamAccess : CompanionEffect
    data class MarkRead(val id: String) : CompanionEffect
    /**
     * Only snapshot and windowDays must be passed; if omitted, category is "all", pageSize is 25
     * and scope is null.
     */
    data class MarkAllNotifications(
        val snapshot: String?,
        val windowDays: Int?,
        val category: String = "all",
        val pageSize: Int = 25,
        val scope: NotificationInboxScope? = null,
    ) : CompanionEffect
    data object LoadNotifications : CompanionEffect
    data class Takedown(val effect: TakedownEffect) : CompanionEffect
    /**
     * Data-class equality includes token, so two searches with the same query and types but
     * different tokens are unequal.
     */
    data class DebouncedSearch(val query: String, val types: Set<SearchType>, val token: Long) : CompanionEffect
    data class ChangePassword(val operationId: Long, val request: PasswordChangeRequest) : CompanionEffect
    data class ResolvePendingDeepLink(val url: String) : CompanionEffect
}
