package com.garrimex.mobile.feature.releaseintake

data class IntakeStrings(
    val myanmar: Boolean = false,
) {
    /**
     * Every label passes both languages; myanmar only chooses which one is returned.
     */
    fun text(en: String, my: String): String = if (myanmar) my else en

    val newRelease: String get() = text("New release", "Release အသစ်")
    val back: String get() = text("Back", "နောက်သို့")
    val continueLabel: String get() = text("Continue", "ရှေ့ဆက်မည်")
    val cancel: String get() = text("Cancel", "မလုပ်တော့ပါ")

    /**
     * With no else branch, adding an IntakeStep fails to compile until it gets a label here.
     */
    fun step(step: IntakeStep): String = when (step) {
        IntakeStep.Supplier -> text("Supplier", "ပေးသွင်းသူ")
        IntakeStep.Release -> text("Release", "Release")
        IntakeStep.Tracks -> text("Tracks", "သီချင်းများ")
        IntakeStep.Distribution -> text("Distribution", "ဖြန့်ချိမှု")
        IntakeStep.Revenue -> text("Revenue", "ဝင်ငွေ")
        IntakeStep.Agreement -> text("Agreement", "သဘောတူညီချက်")
        IntakeStep.Review -> text("Review", "ပြန်စစ်မည်")
    }
}
