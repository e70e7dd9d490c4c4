/*
 * Holds one snapshot of the companion feature's UI state: the current and pending route, tab,
 * scroll positions by key, search, page numbers and form state.
 */
package com.garrimex.mobile.feature.companion

data class CompanionSavedState(
  val creatorId: String?,
  val route: CompanionRoute,
  val pendingRoute: DeepLinkPath?,
  val tab: String,
  val selection: String?,
  val scroll: Map<String, ScrollPosition>,
  val search: SearchState,
  val catalogStatus: ReleaseStatus?,
  val notificationUnread: Boolean,
  val catalogPage: Int,
  val searchPage: Int,
  val notificationPage: Int,
  val profileErrorFields: Set<String>,
  val preferenceForm: PreferenceForm,
  val securitySelection: String?,
  val library: LibraryState = LibraryState(),
)
