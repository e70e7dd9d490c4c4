package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.model.RankingDto
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.feature.companion.UrlPurpose
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO del envelope de rankings. Trae como máximo 10 filas (`items`).
 *
 * `period_start`/`period_end` y `currency` son nullables; `currencies`
 * lista las monedas presentes (vacía por defecto). `empty` es `false`
 * por defecto.
 */
@Serializable
data class RankingsDto(
    val items: List<RankingDto>,
    val kind: String,
    val period: String,
    val currencies: List<String> = emptyList(),
    val currency: String? = null,
    @SerialName("data_through") val dataThrough: String? = null,
    @SerialName("period_start") val periodStart: String? = null,
    @SerialName("period_end") val periodEnd: String? = null,
    val empty: Boolean = false,
) {
    /**
     * Parsea y valida el envelope crudo. Lanza [IllegalArgumentException]
     * si `items.size > 10` o si algún item con `revenue` no va en la misma
     * moneda que el `currency` del top-level. Lanza
     * [NoSuchElementException] si el `kind`/`period` del wire no
     * corresponde a ningún valor de [RankingKind]/[RankingPeriod].
     */
    fun toDomain(): RankingResult {
        require(items.size <= 10)
        // Matching is an exact, case-sensitive string comparison against the wire values; an
        // unknown value throws before any item is checked.
        val kind = RankingKind.entries.first { it.wire == kind }
        val period = RankingPeriod.entries.first { it.wire == period }
        val metric = RankingQuery(kind, period, currency)
        // Every item is validated before mapping, so one mismatch fails the whole envelope.
        items.forEach { dto ->
            val itemRevenue = dto.revenue
            if (itemRevenue != null) {
                // An item passes only if its revenue currency equals the top-level one exactly, so
                // a null top-level currency rejects any non-null item currency.
                require(itemRevenue.currency == currency)
            }
        }
        // El propósito de URL de las artworks lo fija el kind consultado.
        val urlPurpose =
            if (metric.kind == RankingKind.Platforms) UrlPurpose.PlatformArtwork
            else UrlPurpose.ReleaseArtwork
        // The top-level currency reaches the result only through query.
        return RankingResult(
            query = metric,
            items = items.map { it.toDomain(urlPurpose) },
            currencies = currencies,
            dataThrough = dataThrough,
            periodStart = periodStart,
            periodEnd = periodEnd,
        )
    }
}
