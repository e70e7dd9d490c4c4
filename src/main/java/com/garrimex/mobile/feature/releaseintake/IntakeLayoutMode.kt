package com.garrimex.mobile.feature.releaseintake

enum class IntakeLayoutMode {
    Compact,
    Wide,
    BookTracks,
}
