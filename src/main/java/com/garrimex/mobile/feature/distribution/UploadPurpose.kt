/*
 * Maps each upload purpose to its wire string and back.
 */
package com.garrimex.mobile.feature.distribution

enum class UploadPurpose(val wireValue: String) {
    Cover("cover"),
    Master("master"),
    Karaoke("karaoke");

    companion object {
        fun fromWire(value: String): UploadPurpose {
            // An unknown or differently cased string throws NoSuchElementException.
            return entries.first { it.wireValue == value }
        }
    }
}
