package com.garrimex.mobile.core.platform

import kotlinx.coroutines.flow.StateFlow

/**
 * Observes whether the user, or an accessibility service, has asked the OS to minimise motion.
 *
 * Composables observe a plain [StateFlow], so they need no Android dependency, and an
 * implementation can change the answer at runtime.
 */
interface MotionPreferences {

    /** `true` when the platform has asked for reduced motion. */
    val reduceMotion: StateFlow<Boolean>

    /** Releases any platform resource held by the implementation. */
    fun close()
}
