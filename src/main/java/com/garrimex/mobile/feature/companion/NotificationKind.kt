/*
 * Names the four notification kinds: release, security, terms and system.
 */
package com.garrimex.mobile.feature.companion

enum class NotificationKind { Release, Security, Terms, System }
