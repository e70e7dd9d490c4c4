package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

/** A selectable term reference; the text always accompanies the id. */
@Serializable
data class IntakeTerm(val id: String, val text: String)
