package com.garrimex.mobile.core.platform

/**
 * Minimal, one-shot, user-initiated image selection.
 */
interface MediaPicker {
    /**
     * Launches the native image picker and suspends until the user selects an image (returned)
     * or cancels (null).
     */
    suspend fun pickImage(): PickedMedia?
}
