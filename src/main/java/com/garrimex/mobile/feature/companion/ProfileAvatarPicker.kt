package com.garrimex.mobile.feature.companion

/**
 * Has a single method, so a lambda taking the owner string can implement it.
 */
fun interface ProfileAvatarPicker { fun pick(owner: String) }
