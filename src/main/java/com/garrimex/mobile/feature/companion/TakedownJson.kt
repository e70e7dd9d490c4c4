/*
 * Decodes server JSON into takedown pages and history items and encodes commands as request
 * bodies, all through one shared Json instance.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.json.Json

/** Converte as respostas JSON em modelos de domínio e serializa os comandos. */
object TakedownJson {
    private val json = Json {
        // Extra server fields are skipped instead of failing the decode.
        ignoreUnknownKeys = true
        // Properties holding their default values are still written into encoded bodies.
        encodeDefaults = true
    }

    /**
     * Items and total come from data, while page and hasNext come from meta.
     */
    fun candidates(value: String) = json.decodeFromString(
        TdPage.serializer(CandidateDto.serializer()),
        value,
    ).let { TakedownPage(it.data.items.map(CandidateDto::domain), it.meta.page, it.meta.hasNext, it.data.total) }

    fun history(value: String) = json.decodeFromString(
        TdPage.serializer(HistoryDto.serializer()),
        value,
    ).let {
        TakedownPage(
            it.data.items.map(HistoryDto::domain), it.meta.page,
            it.meta.hasNext, it.data.total,
        )
    }

    fun item(value: String): TakedownHistoryItem =
        json.decodeFromString(TdEnvelope.serializer(TdItem.serializer(HistoryDto.serializer())), value)
            .data.item.domain()

    fun body(command: TakedownCommand) =
        json.encodeToString(TdBody.serializer(), TdBody(command.platformIds, command.baseline))
}
