/*
 * Enum of the six screens a deep link can lead to.
 */
package com.garrimex.mobile.feature.companion

enum class DeepLinkDestination { Dashboard, Release, Track, Notifications, Profile, Security }
