package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.GarriMexSpacing

@Composable
private fun TermsConsentRow(
    agreementCopy: String,
    agreed: Boolean,
    validationVisible: Boolean,
    enabled: Boolean,
    focusRequester: FocusRequester,
    onAgreementChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    displayCopy: String = agreementCopy,
    displayStyle: TextStyle? = null,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs)) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            // focusRequester comes before the focus and toggle modifiers so callers can move focus
            // onto the whole row. Padding comes last, so the padded area stays clickable inside
            // the 54dp minimum height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 54.dp)
                    .focusRequester(focusRequester)
                    .semantics(mergeDescendants = false) {
                        // The live region is set only while validation shows, so the state is
                        // announced at once without interrupting the normal toggling.
                        if (validationVisible) liveRegion = LiveRegionMode.Assertive
                        // Screen readers read agreementCopy even when displayCopy shows different
                        // text.
                        contentDescription = agreementCopy
                        stateDescription =
                            when {
                                // The validation message wins over the agreed state, so both being
                                // true is still announced as "Agreement required".
                                validationVisible -> "Agreement required"
                                agreed -> "Agreed"
                                else -> "Not agreed"
                            }
                    }.focusable()
                    .toggleable(
                        value = agreed,
                        enabled = enabled,
                        role = Role.Checkbox,
                        onValueChange = onAgreementChanged,
                    ).padding(horizontal = GarriMexSpacing.sm, vertical = GarriMexSpacing.xs),
                horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The row's toggleable handles every tap, so the checkbox only shows state. A
                // second click handler here would make a tap register twice.
                Checkbox(checked = agreed, onCheckedChange = null)
                // A null displayStyle falls back to the ambient text style.
                Text(displayCopy, modifier = Modifier.weight(1f), style = displayStyle ?: LocalTextStyle.current)
            }
        }
        // The error text has its own assertive live region, so it is announced separately from the
        // row.
        if (validationVisible) {
            Text(
                text = "Agree to the terms before continuing.",
                modifier = Modifier.semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Assertive },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun TermsLoadingSkeleton(modifier: Modifier = Modifier) {
    MeloSkeletonRegion("terms", modifier.fillMaxSize()) {
        // widthIn comes before fillMaxWidth, so the column fills the width only up to
        // contentMaxWidth.
        Column(
            modifier = Modifier
                .widthIn(max = GarriMexSpacing.contentMaxWidth)
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(horizontal = GarriMexSpacing.md, vertical = GarriMexSpacing.xl),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
        ) {
            MeloSkeletonBlock(width = 220.dp, height = 18.dp)
            MeloSkeletonBlock(width = null, height = 220.dp)
            MeloSkeletonBlock(width = null, height = 32.dp)
            MeloSkeletonBlock(width = 180.dp, height = 18.dp)
        }
    }
}
