/*
 * Names the four sheets the takedown flow can show.
 */
package com.garrimex.mobile.feature.companion

enum class TakedownSheet { Choose, Platforms, Review, Cancel }
