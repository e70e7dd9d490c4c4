package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.app.ProfileEditScreen

/**
 * The companion event behind a profile action, or null for actions handled outside the companion
 * (finance, growth, legal, logout, external links).
 */
internal fun ProfileAction.companionEvent(): CompanionEvent? = when (this) {
    ProfileAction.EditPersonalArtist -> CompanionEvent.OpenProfileEdit(ProfileEditScreen.PersonalArtist)
    ProfileAction.Contact -> CompanionEvent.OpenProfileEdit(ProfileEditScreen.Contact)
    ProfileAction.EditSocial -> CompanionEvent.OpenProfileEdit(ProfileEditScreen.Social)
    ProfileAction.EditLocale -> CompanionEvent.OpenProfileEdit(ProfileEditScreen.Locale)
    ProfileAction.Devices -> CompanionEvent.OpenDevices
    ProfileAction.Security -> CompanionEvent.OpenSecurity
    ProfileAction.TeamAccess -> CompanionEvent.OpenTeamAccess
    ProfileAction.Notifications -> CompanionEvent.OpenNotifications
    ProfileAction.Preferences -> CompanionEvent.OpenPreferences
    else -> null
}
