/*
 * Chooses which message and icon MeloArtworkPlaceholder shows for missing artwork.
 */
package com.garrimex.mobile.core.ui

enum class MeloArtworkKind { Album, Artist, Studio }
