package com.garrimex.mobile.feature.companion

/** Plataforma selecionável, com o motivo quando indisponível. */
data class TakedownPlatformOption(
    val id: String,
    val name: String,
    val releaseRowIds: List<String>,
    val available: Boolean,
    val unavailableReason: String? = null,
    val logo: SecureUrl? = null,
)
