/*
 * Lists the screens the companion feature can navigate to as a closed set. Screens with no
 * parameters are singleton objects, and the rest are data classes, so two routes are equal when
 * their fields match.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.app.ProfileEditScreen

sealed interface CompanionRoute {
  data object Home : CompanionRoute

  data object Catalog : CompanionRoute

  data object Search : CompanionRoute

  data object Notifications : CompanionRoute

  data object Security : CompanionRoute

  data object Profile : CompanionRoute

  data object Preferences : CompanionRoute

  data object Devices : CompanionRoute

  data object TeamAccess : CompanionRoute

  data class ProfileEdit(val screen: ProfileEditScreen) : CompanionRoute

  data class Release(val id: String) : CompanionRoute

  /**
   * A track is addressed by its release id together with its own id.
   */
  data class Track(val releaseId: String, val trackId: String) : CompanionRoute
}
