package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.format.ExactDecimal
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioTextField

/**
 * Reviewed platform rates for one territory, currency and date, each with its range and source,
 * and an estimate for a chosen usage count (0 to 100,000) on rates that allow one.
 */
@Composable
fun PlatformRatesScreen(
    snapshot: GrowthContentState<List<PlatformRate>>,
    query: PlatformRateQuery,
    onOpenTarget: (String) -> Unit,
    platformMessage: String?,
    onQueryChange: (PlatformRateQuery) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    val rates = (snapshot as? GrowthContentState.Content<List<PlatformRate>>)?.value.orEmpty()
    var usage by remember { mutableFloatStateOf(10000f) }
    GrowthScreenFrame(
        semantic = GrowthScreenSemantics.platformRates(rates),
        state = snapshot,
        onRetry = onRefresh,
        modifier = modifier,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StudioTextField(
                value = query.territory,
                onValueChange = { onQueryChange(query.copy(territory = it.trim().uppercase())) },
                label = "Territory",
                modifier = Modifier.weight(1f).testTag("rates-territory"),
            )
            StudioTextField(
                value = query.currency,
                onValueChange = { onQueryChange(query.copy(currency = it.trim().uppercase())) },
                label = "Currency",
                modifier = Modifier.weight(1f).testTag("rates-currency"),
            )
        }
        StudioTextField(
            value = query.asOf,
            onValueChange = { onQueryChange(query.copy(asOf = it.trim())) },
            label = "As of (yyyy-MM-dd)",
            modifier = Modifier.fillMaxWidth().testTag("rates-as-of"),
        )
        Text("Usage for the estimate: ${usage.toInt()}", style = MaterialTheme.typography.bodySmall)
        Slider(
            value = usage,
            onValueChange = { usage = it },
            valueRange = 0f..100000f,
            thumb = ComposableSingletonsPlatformRatesScreen.sliderThumb,
            track = ComposableSingletonsPlatformRatesScreen.sliderTrack,
            modifier = Modifier.fillMaxWidth().testTag("rates-usage"),
        )
        platformMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        rates.sortedBy { it.platform.lowercase() }.forEach { rate ->
            StudioCard(Modifier.testTag("rate-${rate.platform}-${rate.territory}")) {
                if (rate.available) {
                    Text(rate.effectiveLabel, fontWeight = FontWeight.SemiBold)
                    Text("${rate.min}–${rate.max} ${rate.currency} ${rate.basis}", style = MaterialTheme.typography.bodySmall)
                    val min = rate.min
                    val max = rate.max
                    // An estimate needs a usage kind and basis besides both bounds.
                    if (min != null && max != null && rate.usageKind != null && !rate.usageBasis.isNullOrBlank()) {
                        val low = ExactDecimal.multiplyInteger(min, usage.toInt())
                        val high = ExactDecimal.multiplyInteger(max, usage.toInt())
                        if (low != null && high != null) {
                            Text(
                                "Estimate for ${usage.toInt()} ${rate.usageBasis}: ${ExactDecimal.fixed(low)}–${ExactDecimal.fixed(high)} ${rate.currency}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                    rate.sourceUrl?.let { source ->
                        TextButton(onClick = { onOpenTarget(source) }) { Text("Source") }
                    }
                } else {
                    Text(rate.platform, fontWeight = FontWeight.SemiBold)
                    Text(rate.unavailableReason ?: "No reviewed rate is available.", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
