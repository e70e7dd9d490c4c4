/*
 * Renders the supplier step of the release intake flow inside the shared step scaffold: one card
 * with a heading and a single supplier-name field, then an inline note below it. The field shows
 * state.draft.supplierName and sends each edit to component.edit. Every visible string is given to
 * strings.text with both an en and a my variant.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Suppress("UnusedParameter")
@Composable
fun IntakeSupplierStep(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
) {
    IntakeStepScaffold(
        state = state,
        component = component,
        layout = layout,
        modifier = modifier,
        strings = strings,
    ) {
        // The card and the field inside it both take layout.wide, so they adapt to the same
        // layout.
        IntakeCard(wide = layout.wide) {
            IntakeSectionHeading(
                icon = IntakeIcons.user,
                title = strings.text(
                    en = "Content supplier",
                    my = "အကြောင်းအရာ ပေးသွင်းသူ",
                ),
                subtitle = strings.text(
                    en = "The person or organization supplying this release.",
                    my = "ဤ Release ကို ပေးသွင်းသူ သို့မဟုတ် အဖွဲ့အစည်း။",
                ),
            )
            // remember keyed on component keeps one change lambda across recompositions and builds
            // a new one only when component changes; each edit copies the draft with only
            // supplierName replaced.
            IntakeField(
                value = state.draft.supplierName,
                onValueChange = remember(component) { { value -> component.edit { it.copy(supplierName = value) } } },
                label = strings.text(
                    en = "Content supplier’s name",
                    my = "ပေးသွင်းသူအမည်",
                ),
                fieldKey = "supplier.name",
                wide = layout.wide,
                guidance = strings.text(
                    en = "Filled from your account. Change it if a label or company supplies this release.",
                    my = "သင့်အကောင့်မှ ဖြည့်ထားသည်။ Label သို့မဟုတ် ကုမ္ပဏီက ပေးသွင်းပါက ပြောင်းနိုင်သည်။",
                ),
            )
        }

        // Sits outside the card, so the note appears after it in the scaffold content.
        IntakeInlineNote(
            message = strings.text(
                en = "No audio or artwork is uploaded in the app. You send the details; the Melo team collects the files after review.",
                my = "ဤ app တွင် အသံဖိုင် သို့မဟုတ် မျက်နှာဖုံးတင်ရန် မလိုပါ။ အချက်အလက်များပေးပို့ပြီးနောက် Melo အဖွဲ့က ဖိုင်များကို ဆက်လက်ကူညီပေးပါမည်။",
            ),
        )
    }
}
