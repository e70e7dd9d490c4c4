package com.garrimex.mobile.feature.companion

internal enum class NotificationKind { Release, Security, Terms, System }
