/*
 * Renders the agreement step of the release intake flow: the required terms as checkbox rows, an
 * overall-agreement checkbox and a signature pad, all inside IntakeStepScaffold. Every change goes
 * through component.editAgreement as a copy of the agreement value it passes in, and the screen
 * redraws from the new state. Inputs are locked while the intake is submitting or exiting.
 * Continue is allowed only once validation reports no agreement errors.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.meloGlass

@Composable
fun IntakeAgreementStep(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
) {
    val draft = state.draft
    val agreement = draft.agreement
    // Every checkbox and the signature pad get this flag, so none of them can change the draft
    // while a submit or exit is running.
    val editable = !state.submitting && !state.exiting
    val options = state.options
    // Terms depend on both the agreement locale and the distribution reach; with no options loaded
    // the list is empty.
    val terms = options?.terms?.required(agreement.locale, draft.distribution.reach).orEmpty()
    // The step can advance only when no validation error concerns the agreement
    val locallyValid = options?.let {
        // Only error keys that start with "agreement" count, so errors from other steps do not
        // block this one; when options are null the step can never continue.
        validateReleaseIntake(draft, it).keys.none { key -> key.startsWith("agreement") }
    } ?: false

    IntakeStepScaffold(
        state = state,
        component = component,
        layout = layout,
        modifier = modifier,
        strings = strings,
        canContinue = locallyValid,
    ) {
        IntakeSectionHeading(
            icon = IntakeIcons.shield,
            title = strings.termsTitle,
            subtitle = strings.termsHelp,
        )
        Column(
            modifier = Modifier.fillMaxWidth().meloGlass(RoundedCornerShape(14.dp), MeloGlassKind.Control)
                .padding(horizontal = if (layout.wide) 16.dp else 14.dp, vertical = if (layout.wide) 4.dp else 2.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (terms.isEmpty()) {
                // An empty term list shows an error notice, but the overall checkbox and signature
                // pad below still render.
                IntakeNotice(strings.text("Current terms are unavailable", "လက်ရှိ စည်းကမ်းချက်များ မရရှိသေးပါ"), error = true)
            }
            // Each handler is remembered per component and term, and it edits the termIds of the
            // value editAgreement supplies rather than the captured snapshot.
            terms.forEachIndexed { index, term ->
                val onChange = remember(component, term) {
                    { checked: Boolean ->
                        component.editAgreement { latest ->
                            latest.copy(termIds = if (checked) latest.termIds + term.id else latest.termIds - term.id)
                        }
                    }
                }
                // Term text sizing follows the agreement locale, while the overall checkbox
                // further down uses strings.myanmar.
                IntakeAgreementCheck(term.text, agreement.termIds.contains(term.id), "intake-term-${term.id}", editable, agreement.locale == "my", onChange)
                // Dividers go only between rows, so three terms get two dividers.
                if (index < terms.lastIndex) HorizontalDivider(color = DarkStudioPalette.glassBorder)
            }
        }
        // Agreement validation errors are anchored to the overall checkbox.
        IntakeErrorAnchor("agreement") {
            val onChange = remember(component) {
                { checked: Boolean -> component.editAgreement { it.copy(allTermsAccepted = checked) } }
            }
            IntakeAgreementCheck(strings.overallAgreement, agreement.allTermsAccepted, "intake-overall-agreement", editable, strings.myanmar, onChange)
        }
        // Passing null stores no signature, which clears it.
        val onSignatureChange = remember(component) {
            { signature: IntakeSignature? -> component.editAgreement { it.copy(signature = signature) } }
        }
        IntakeSignaturePad(agreement.signature, onSignatureChange, editable, layout.wide)
    }
}

/**
 * The whole row is the toggle target, with a minimum height of 48dp.
 */
@Composable
private fun IntakeAgreementCheck(
    text: String,
    checked: Boolean,
    tag: String,
    enabled: Boolean,
    myanmar: Boolean,
    onChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag(tag)
            .toggleable(value = checked, enabled = enabled, role = Role.Checkbox, onValueChange = onChange)
            .padding(horizontal = 2.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With onCheckedChange set to null, taps are handled only by the row's toggleable, so one
        // tap toggles once.
        Checkbox(checked = checked, onCheckedChange = null, enabled = enabled, modifier = Modifier.size(24.dp))
        // Myanmar text uses 14sp type on a 25sp line, against 13sp on 20sp otherwise.
        Text(text, modifier = Modifier.weight(1f), color = DarkStudioPalette.documentText, fontSize = if (myanmar) 14.sp else 13.sp, lineHeight = if (myanmar) 25.sp else 20.sp)
    }
}
