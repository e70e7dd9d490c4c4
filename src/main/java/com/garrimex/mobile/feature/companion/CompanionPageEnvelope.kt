package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

/**
 * Wrapper genérico de las respuestas paginadas del backend del Companion:
 * el contenido en `data` y los metadatos de página en `meta`.
 */
@Serializable
internal data class CompanionPageEnvelope<T>(
    val data: T,
    val meta: PageMetaDto,
)
