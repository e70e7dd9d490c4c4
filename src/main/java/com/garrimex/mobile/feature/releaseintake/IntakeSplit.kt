/*
 * Split settings; missing fields decode to Single mode with no recipients.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakeSplit(
    val mode: IntakeSplitMode = IntakeSplitMode.Single,
    val recipients: List<IntakeRecipient> = emptyList(),
)
