package com.garrimex.mobile.core.platform

/**
 * Destination-specific text sharing targets; [More] stands for the system chooser.
 */
enum class ShareDestination {
    /**
     * ValidatingPlatformActions passes every value through unchecked; only url and title are
     * validated.
     */
    Facebook,
    Messenger,
    Viber,
    Telegram,
    TikTok,
    More,
}
