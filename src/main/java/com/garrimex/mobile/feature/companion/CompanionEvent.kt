/*
 * Declares the closed set of events for the companion feature, covering navigation, search,
 * catalog, notifications, profile editing, security, sessions and preferences. Subtypes without a
 * payload are data objects, so each is a single instance that prints as its own name. Subtypes
 * with a payload are data classes, which compare field by field. Library and Takedown wrap events
 * of their own types, so those inputs travel through this same type. Because the interface is
 * sealed, a `when` over CompanionEvent with no else branch must list every subtype, so adding one
 * fails compilation until each such `when` handles it.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.app.ProfileEditScreen

sealed interface CompanionEvent {
    data object Restored : CompanionEvent
    data object Recreated : CompanionEvent
    data object AuthAndTermsReady : CompanionEvent
    data object LegacyDraftRedirected : CompanionEvent
    /**
     * NavigationRestored carries a whole CompanionRoute, while the Open* events carry only ids or
     * nothing.
     */
    data class NavigationRestored(val route: CompanionRoute) : CompanionEvent
    data class ScrollChanged(val key: String, val position: ScrollPosition) : CompanionEvent
    data class SearchQueryChanged(val query: String) : CompanionEvent
    data object SearchSubmitted : CompanionEvent
    /**
     * The page is a plain Int with no range check here, so any bound has to be enforced by
     * whatever receives it; the same holds for NotificationPageRequested and CatalogPageRequested.
     */
    data class SearchPageRequested(val page: Int) : CompanionEvent
    data class Library(val event: LibraryEvent) : CompanionEvent
    data class Takedown(val event: TakedownEvent) : CompanionEvent
    data class DeepLinkReceived(val raw: String) : CompanionEvent
    data class DeepLinkResolved(val resolution: DeepLinkResolution) : CompanionEvent
    data class OpenRelease(val id: String) : CompanionEvent
    data class OpenTrack(val releaseId: String, val trackId: String) : CompanionEvent
    data class NotificationUnreadChanged(val unread: Boolean) : CompanionEvent
    /**
     * Because refresh defaults to false, NotificationUnreadRequested() equals
     * NotificationUnreadRequested(false).
     */
    data class NotificationUnreadRequested(val refresh: Boolean = false) : CompanionEvent
    data class NotificationCategoryChanged(val category: String) : CompanionEvent
    data class NotificationPageRequested(val page: Int) : CompanionEvent
    data class NotificationRead(val id: String) : CompanionEvent
    data class NotificationReadConfirmed(val id: String) : CompanionEvent
    data class NotificationReadRolledBack(val id: String) : CompanionEvent
    data object NotificationMarkAll : CompanionEvent
    /**
     * Both snapshot and failure are nullable, and failure defaults to null. Nothing in this type
     * ties success = false to a non-null failure.
     */
    data class NotificationMarkAllFinished(val success: Boolean, val snapshot: String?, val failure: CompanionFailure? = null) : CompanionEvent
    data class PreferencesSaved(val preferences: NotificationPreferences) : CompanionEvent
    data class OpenTakedown(val releaseId: String) : CompanionEvent
    data class ProfileDisplayNameChanged(val value: String) : CompanionEvent
    data class ProfileSocialChanged(val key: String, val value: String) : CompanionEvent
    data class ProfileGenreToggled(val id: String) : CompanionEvent
    data object ProfileGenresCancelled : CompanionEvent
    data class ProfileLocaleChanged(val value: String) : CompanionEvent
    data object ProfileSaveSubmitted : CompanionEvent
    /**
     * The map goes from a field key to that field's messages, and the type allows it to be empty.
     */
    data class ProfileSaveFailed(val fields: Map<String, List<String>>) : CompanionEvent
    data object RefreshProfileArtwork : CompanionEvent
    data class ProfileSaved(val profile: Profile) : CompanionEvent
    data object OpenTeamAccess : CompanionEvent
    data object OpenSecurity : CompanionEvent
    /**
     * The owner defaults to null here, whereas ProfileAvatarSelectionFailed requires a non-null
     * owner.
     */
    data class ProfileAvatarSelected(val avatar: ProfileAvatar, val owner: String? = null) : CompanionEvent
    data class ProfileAvatarSelectionFailed(val owner: String) : CompanionEvent
    // Security events redact their values in toString so they never end up in logs.
    data class SecurityCurrentPasswordChanged(val value: String) : CompanionEvent {
        override fun toString(): String = "SecurityCurrentPasswordChanged(redacted)"
    }
    data class SecurityPasswordChanged(val value: String) : CompanionEvent {
        override fun toString(): String = "SecurityPasswordChanged(redacted)"
    }
    data class SecurityConfirmationChanged(val value: String) : CompanionEvent {
        override fun toString(): String = "SecurityConfirmationChanged(redacted)"
    }
    data object SecuritySubmit : CompanionEvent
    /**
     * This keeps the generated data class toString, which prints its operationId because that is
     * its only field.
     */
    data class SecuritySucceeded(val operationId: Long) : CompanionEvent
    /**
     * The redacting toString hides the operationId as well as the failure, so a logged
     * SecurityFailed shows neither.
     */
    data class SecurityFailed(val operationId: Long, val failure: CompanionFailure) : CompanionEvent {
        override fun toString(): String = "SecurityFailed(redacted)"
    }
    data object SecurityFormCleared : CompanionEvent
    data object SecurityReplacementInstalled : CompanionEvent
    data class SessionRevokeRequested(val id: String) : CompanionEvent
    data object SessionRevokeConfirmed : CompanionEvent
    data object SessionRevokeCancelled : CompanionEvent
    data class SessionRevoked(val id: String) : CompanionEvent
    data class PreferenceFormChanged(val form: PreferenceForm) : CompanionEvent
    data class PreferenceTopicChanged(val topic: String, val enabled: Boolean) : CompanionEvent
    data object PreferenceSaveSubmitted : CompanionEvent
    data class PreferenceSaveFailed(val fields: Map<String, List<String>>) : CompanionEvent
    data object PreferenceTopicRetry : CompanionEvent
    data object OpenProfile : CompanionEvent
    data class OpenProfileEdit(val screen: ProfileEditScreen) : CompanionEvent
    data object ProfileDiscardRequested : CompanionEvent
    data object ProfileDiscardCancelled : CompanionEvent
    data object ProfileDiscardConfirmed : CompanionEvent
    data object OpenPreferences : CompanionEvent
    data object OpenNotifications : CompanionEvent
    data object OpenDevices : CompanionEvent
    data object OpenSearch : CompanionEvent
    data object OpenCatalog : CompanionEvent
    data class CatalogPageRequested(val page: Int) : CompanionEvent
    /**
     * Because status is nullable, CatalogStatusChanged(null) is a valid event that is distinct
     * from every non-null status.
     */
    data class CatalogStatusChanged(val status: ReleaseStatus?) : CompanionEvent
    data object OpenHome : CompanionEvent
    data object RetryPagedLoad : CompanionEvent
    data object RefreshCurrentRoute : CompanionEvent
    data class ProfileEditorUiChanged(val value: ProfileEditorUi) : CompanionEvent
    /**
     * The field arrives as a typed ProfileField, while its new value is an unvalidated raw String.
     */
    data class ProfileFieldChanged(val field: ProfileField, val value: String) : CompanionEvent
}
