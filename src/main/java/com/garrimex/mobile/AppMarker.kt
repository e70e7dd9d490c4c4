/*
 * Exposes one compile-time string constant that names the app.
 */
package com.garrimex.mobile

object AppMarker {
  const val name: String = "GarriMex Creator"
}
