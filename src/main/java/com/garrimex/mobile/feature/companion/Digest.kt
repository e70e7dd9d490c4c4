/*
 * Three digest choices, Off, Daily and Weekly; declaration order sets their ordinals.
 */
package com.garrimex.mobile.feature.companion

enum class Digest {
    Off,
    Daily,
    Weekly,
}
