package com.garrimex.mobile.feature.companion

/** Which facet a filter sheet edits. */
public enum class LibraryFilter { Platform, Status }
