/*
 * Holds composable lambdas used as lazy-grid items for submitted intake requests: a header, a
 * loading placeholder and an empty-state message. As top-level vals, each lambda is created once
 * when the file's values initialise, not on every recomposition. The placeholder nests three of
 * them: the region item wraps the card slot, which wraps the card content.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.feature.releaseintake.IntakeStrings

/**
 * Lambda-only helpers for [IntakeSubmissionList].
 */
internal val submittedRequestsItem: @Composable LazyGridItemScope.() -> Unit = {
    val strings = IntakeStrings(LocalMeloStrings.current.locale == "my")
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The flag given to IntakeStrings is true only when the current locale equals "my"; both
        // wordings go to strings.text.
        Text(
            text = strings.text("Submitted requests", "ပေးပို့ထားသော တောင်းဆိုမှုများ"),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.semantics { heading() },
        )
        // The subtitle is a secondary line under the heading, with no heading semantics.
        Text(
            text = strings.text(
                "Metadata review · catalogue filters apply to releases below",
                "အချက်အလက် စစ်ဆေးမှု · စစ်ထုတ်မှုများသည် အောက်ပါ Release များအတွက်သာ ဖြစ်သည်",
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Draws two skeleton lines, with fractions 0.7 and then 0.4.
 */
internal val skeletonCardContent: @Composable ColumnScope.() -> Unit = {
    MeloSkeletonLine(0.7f)
    MeloSkeletonLine(0.4f)
}

internal val skeletonCardSlot: @Composable () -> Unit = {
    MeloSkeletonCard(content = skeletonCardContent)
}

/**
 * Fixed id "intake-submissions"; its content chain ends in skeletonCardContent.
 */
internal val skeletonRegionItem: @Composable LazyGridItemScope.() -> Unit = {
    MeloSkeletonRegion(
        id = "intake-submissions",
        content = skeletonCardSlot,
    )
}

/**
 * Reads the locale directly instead of sharing the header's strings.
 */
internal val emptyStateItem: @Composable LazyGridItemScope.() -> Unit = {
    Text(
        text = IntakeStrings(LocalMeloStrings.current.locale == "my").text(
            "No matching submitted requests on loaded pages.",
            "ရရှိထားသော စာမျက်နှာများတွင် ကိုက်ညီသည့် တောင်းဆိုမှု မရှိပါ။"
        ),
        style = MaterialTheme.typography.bodySmall,
    )
}
