package com.garrimex.mobile.feature.companion

/**
 * Editable form model. Nullable fields stay null until a value is set.
 */
data class PreferenceForm(
    val topics: Map<String, Boolean> = emptyMap(),
    val topicSaving: Boolean = false,
    val topicFailed: Boolean = false,
    val releaseUpdates: Boolean? = null,
    val moneyUpdates: Boolean? = null,
    val digest: Digest? = null,
    val push: Boolean? = null,
    val email: Boolean? = null,
    val quietHoursEnabled: Boolean? = null,
    val quietHoursStart: String = "",
    val quietHoursEnd: String = "",
    val errors: Map<String, String> = emptyMap(),
    val saving: Boolean = false,
    val message: String? = null,
)
