/*
 * Reports whether the device runs API 31 (S) or later.
 */
package com.garrimex.mobile.core.ui

import android.os.Build

fun supportsArtworkBlur(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
