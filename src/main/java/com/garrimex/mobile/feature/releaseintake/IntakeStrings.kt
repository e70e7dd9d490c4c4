/*
 * Supplies the release intake screens with English or Myanmar text, along with a few pure helpers
 * over intake state. An IntakeStrings value holds one flag. Its text function picks one of two
 * literals, and nearly every label is a getter or extension that calls text again on each read, so
 * copy(myanmar = true) switches them all at once. The helpers decide whether the user is on a
 * first release, which track is expanded, and whether an artist may be added or replaced. The
 * artist helpers never throw: any input they reject comes back as the same draft, unchanged.
 */
package com.garrimex.mobile.feature.releaseintake

/**
 * The myanmar flag is the only state. It defaults to false, which gives English.
 */
data class IntakeStrings(
    val myanmar: Boolean = false,
) {
    /**
     * Callers build both strings before the choice is made, so any values interpolated into either
     * language are evaluated every time.
     */
    fun text(en: String, my: String): String = if (myanmar) my else en

    /**
     * These are getters, not stored fields, so each read reflects the instance's flag. discardHelp
     * also falls back to newRelease when a title is blank.
     */
    val newRelease: String get() = text("New release", "Release အသစ်")
    val back: String get() = text("Back", "နောက်သို့")
    val continueLabel: String get() = text("Continue", "ရှေ့ဆက်မည်")
    val cancel: String get() = text("Cancel", "မလုပ်တော့ပါ")

    /**
     * This is an exhaustive when expression with no else branch, so adding a step to IntakeStep
     * will not compile until it gets a label here. Release uses the same word in both languages.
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

/**
 * Only a finished, error-free options load whose hero reports exactly 0 releases counts as a first
 * release. If options or hero is null, the comparison becomes null == 0, which is false. So
 * loading, errors and missing data all give false.
 */
internal fun isIntakeFirstRelease(state: ReleaseIntakeState): Boolean =
    !state.optionsLoading &&
        state.optionsError == null &&
        state.options?.hero?.releaseCount == 0

/**
 * Returns the track whose clientId equals requestedId, and otherwise the first track. For example,
 * with [a, b], "b" gives b while an unknown id gives a. An empty list gives null.
 */
internal fun intakeExpandedTrack(
    tracks: List<IntakeTrack>,
    requestedId: String?,
): IntakeTrack? =
    tracks.firstOrNull { it.clientId == requestedId } ?: tracks.firstOrNull()

/**
 * Builds the key used to compare artists. A public id gives "id:<id>". Without one, the key joins
 * the trimmed, lowercased English name with the trimmed Myanmar name, which is not lowercased; "
 * Aye " and "M" give "new:aye:M". An artist with an id never matches one without, even when the
 * names are the same.
 */
private fun IntakeArtist.identity(): String = artistPublicId?.let { "id:$it" }
    ?: "new:${nameEn.trim().lowercase()}:${nameMm.trim()}"

/**
 * Every primary artist is compared except the slot being replaced, so putting an artist back into
 * its own slot is not treated as a duplicate. A null replacingIndex never equals an index, so all
 * slots are checked.
 */
internal fun intakeArtistAlreadyAdded(
    draft: ReleaseIntakeDraft,
    artist: IntakeArtist,
    replacingIndex: Int? = null,
): Boolean = draft.primaryArtists.withIndex().any { (index, existing) ->
    index != replacingIndex && existing.identity() == artist.identity()
}

/**
 * Runs its checks in order and returns the untouched draft at the first failure. Only a change
 * that passes every check produces a copy.
 */
internal fun selectIntakeArtist(
    draft: ReleaseIntakeDraft,
    artist: IntakeArtist,
    replacingIndex: Int?,
): ReleaseIntakeDraft {
    // Every artist needs a non-blank English name, whether new or existing.
    if (artist.nameEn.isBlank()) return draft
    // New artists also need a Myanmar name
    if (artist.isNew && artist.nameMm.isBlank()) return draft
    // This check runs before the index is validated. An out-of-range index excludes no slot, and
    // the next line rejects it anyway.
    if (intakeArtistAlreadyAdded(draft, artist, replacingIndex)) return draft
    if (replacingIndex != null && replacingIndex !in draft.primaryArtists.indices) return draft
    // At most 20 primary artists can be added
    if (replacingIndex == null && draft.primaryArtists.size >= 20) return draft
    // An append goes to the end of the list. A replacement keeps the artist's position and the
    // order of the others.
    val artists = if (replacingIndex == null) {
        draft.primaryArtists + artist
    } else {
        draft.primaryArtists.mapIndexed { index, existing -> if (index == replacingIndex) artist else existing }
    }
    return draft.copy(primaryArtists = artists)
}

/**
 * This mapping is also exhaustive over IntakeSplitMode, so a new mode needs a label here and in
 * splitDetail.
 */
internal fun IntakeStrings.splitMode(mode: IntakeSplitMode): String = when (mode) {
    IntakeSplitMode.Single -> text("Single recipient", "လက်ခံသူတစ်ဦး")
    IntakeSplitMode.DefaultFive -> text("Default 5 layers", "ပုံသေ ၅ လွှာ")
    IntakeSplitMode.Custom -> text("Custom allocation", "စိတ်ကြိုက်ခွဲဝေမှု")
}

internal fun IntakeStrings.splitDetail(mode: IntakeSplitMode): String = when (mode) {
    IntakeSplitMode.Single -> text("One person or company receives 100%.", "လူတစ်ဦး သို့မဟုတ် ကုမ္ပဏီတစ်ခုက 100% ရမည်။")
    // The five default shares add up to 100: 25+25+25+15+10 = 100.
    IntakeSplitMode.DefaultFive -> text("25 / 25 / 25 / 15 / 10 standard split.", "25 / 25 / 25 / 15 / 10 ပုံသေခွဲဝေမှု။")
    IntakeSplitMode.Custom -> text("Two or more recipients with your own shares.", "လက်ခံသူနှစ်ဦးနှင့်အထက်ကို စိတ်ကြိုက်ခွဲမည်။")
}

internal val IntakeStrings.revenueTitle: String get() = text("Revenue allocation", "ဝင်ငွေခွဲဝေမှု")

internal val IntakeStrings.sameTracks: String get() = text("Same for all tracks", "သီချင်းအားလုံး တူညီ")

internal val IntakeStrings.eachTrack: String get() = text("Each track", "သီချင်းတစ်ပုဒ်စီ")

internal val IntakeStrings.recipientName: String get() = text("Recipient name", "လက်ခံသူအမည်")

internal val IntakeStrings.role: String get() = text("Role", "တာဝန်")

internal val IntakeStrings.share: String get() = text("Share", "အချိုး")

/**
 * n is shown exactly as passed in; the caller decides how recipients are numbered.
 */
internal fun IntakeStrings.recipientNumber(n: Int): String = text("Recipient $n", "လက်ခံသူ $n")

internal fun IntakeStrings.removeRecipient(n: Int): String =
    text("Remove recipient $n", "လက်ခံသူ $n ဖယ်မည်")

internal val IntakeStrings.addRecipient: String get() = text("Add recipient", "လက်ခံသူထည့်မည်")

internal val IntakeStrings.allocated: String get() = text("100% allocated", "100% ခွဲဝေပြီး")

/**
 * A null total means the shares cannot be summed, so a generic prompt is shown. Otherwise the
 * caller's preformatted total gets a "%" appended, so "87.5" becomes "87.5% allocated · total must
 * be 100%".
 */
internal fun IntakeStrings.allocationIncomplete(total: String?): String = if (total == null) {
    text(
        "Enter every share. Total must be exactly 100%.",
        "အချိုးအားလုံး ဖြည့်ပါ။ စုစုပေါင်း 100% ဖြစ်ရမည်။",
    )
} else {
    text(
        "$total% allocated · total must be 100%",
        "$total% ခွဲဝေပြီး · စုစုပေါင်း 100% ဖြစ်ရမည်",
    )
}

internal val IntakeStrings.singleShareHelp: String
    get() = text("One recipient always gets 100%.", "လက်ခံသူတစ်ဦးက 100% အပြည့် ရမည်။")

internal val IntakeStrings.paymentInformation: String
    get() = text("Payment information", "ငွေပေးချေမှုအချက်အလက်")

internal val IntakeStrings.alreadyProvided: String get() = text("Already provided", "အရင်ပေးပြီးသား")

internal val IntakeStrings.newBank: String get() = text("New bank account", "ဘဏ်အကောင့်အသစ်")

internal val IntakeStrings.defaultAccount: String get() = text("Your default payout account", "သင်၏ ပုံသေ ငွေလက်ခံအကောင့်")

internal val IntakeStrings.noBank: String
    get() = text(
        "No default payout account on file. Enter payment instructions below.",
        "ပုံသေ ငွေလက်ခံအကောင့် မရှိသေးပါ။ အောက်တွင် ငွေပေးချေမှုအချက်အလက် ဖြည့်ပါ။",
    )

internal val IntakeStrings.bank: String get() = text("Bank", "ဘဏ်")

internal val IntakeStrings.holder: String get() = text("Account holder", "အကောင့်ပိုင်ရှင်")

internal val IntakeStrings.accountNumber: String get() = text("Account number", "အကောင့်နံပါတ်")

internal val IntakeStrings.phoneNumber: String get() = text("Phone number", "ဖုန်းနံပါတ်")

/**
 * This is shown together with the bank fields above, in the same language as the rest of the form.
 */
internal val IntakeStrings.paymentHelp: String
    get() = text(
        "These instructions are sent to the team for review. They do not change or activate your payout account.",
        "ဤအချက်အလက်များကို အဖွဲ့က စစ်ဆေးရန် ပေးပို့မည်။ သင့်ငွေလက်ခံအကောင့်ကို ပြောင်းလဲခြင်း သို့မဟုတ် အသက်သွင်းခြင်း မရှိပါ။",
    )

internal val IntakeStrings.copyFromTrack: String
    get() = text("Copy from another track", "အခြားသီချင်းမှ ကူးမည်")

internal val IntakeStrings.copyAll: String
    get() = text("Copy this split to all tracks", "ဤခွဲဝေမှုကို သီချင်းအားလုံးသို့ ကူးမည်")

/**
 * This does not call text, so it returns the English title in both languages.
 */
internal val IntakeStrings.termsTitle: String get() = "Terms and Conditions"

internal val IntakeStrings.termsHelp: String
    get() = text("Read and accept every condition before signing.", "လက်မှတ်မထိုးမီ စည်းကမ်းချက်အားလုံးကို ဖတ်ရှုပြီး သဘောတူပါ။")

internal val IntakeStrings.overallAgreement: String
    get() = text("I agree to these Terms and Conditions.", "ဤ Terms and Conditions အားလုံးကို သဘောတူပါသည်။")

internal val IntakeStrings.signature: String get() = text("Signature", "လက်မှတ်")

internal val IntakeStrings.clear: String get() = text("Clear", "ရှင်းမည်")

internal val IntakeStrings.drawSignature: String get() = text("Draw your signature with your finger", "အောက်ပါနေရာတွင် လက်မှတ်ရေးဆွဲပါ")

/**
 * This tells the user to scroll outside the signature box, because drawing happens inside it.
 */
internal val IntakeStrings.signatureGuidance: String
    get() = text(
        "Draw inside the signature box with a finger or stylus. Scroll outside the box. Clear removes the signature.",
        "လက်ချောင်း သို့မဟုတ် Stylus ဖြင့် အကွက်အတွင်း လက်မှတ်ရေးဆွဲပါ။ စာမျက်နှာရွှေ့ရန် အကွက်အပြင်တွင် ပွတ်ပါ။ ရှင်းမည်ကိုနှိပ်လျှင် လက်မှတ်ပျက်မည်။",
    )

internal val IntakeStrings.signatureEmpty: String get() = text("Signature required", "လက်မှတ် လိုအပ်သည်")

internal val IntakeStrings.signaturePresent: String get() = text("Signature drawn", "လက်မှတ်ရေးဆွဲပြီး")

internal val IntakeStrings.requiredError: String get() = text("This information is required.", "ဤအချက်အလက် လိုအပ်သည်။")

internal val IntakeStrings.reviewTitle: String get() = text("Review your release", "သင့် Release ကို ပြန်စစ်ပါ")

internal val IntakeStrings.reviewHelp: String
    get() = text("Everything in one place. Edit any section before submitting.", "မပေးပို့မီ အချက်အလက်အားလုံးကို ပြန်စစ်ပြီး ပြင်ဆင်နိုင်ပါသည်။")

internal val IntakeStrings.editLabel: String get() = text("Edit", "ပြင်မည်")

internal val IntakeStrings.submit: String get() = text("Submit release", "Release ပေးပို့မည်")

internal val IntakeStrings.submitting: String get() = text("Submitting…", "ပေးပို့နေသည်…")

internal val IntakeStrings.retry: String get() = text("Try again", "ထပ်ကြိုးစားမည်")

internal val IntakeStrings.submitFailed: String get() = text("We couldn’t send your release.", "သင့် Release ကို ပေးပို့၍ မရခဲ့ပါ။")

internal val IntakeStrings.submitFailedHelp: String
    get() = text("Check your connection and try again. Your answers are still saved.", "အင်တာနက်ချိတ်ဆက်မှုစစ်ပြီး ထပ်ကြိုးစားပါ။ ဖြည့်ထားသမျှကို သိမ်းထားပါသည်။")

internal val IntakeStrings.successTitle: String get() = text("Release submitted", "Release ပေးပို့ပြီးပါပြီ")

internal val IntakeStrings.successHelp: String get() = text("Your release is in the review queue.", "သင့် Release ကို စစ်ဆေးရန်စာရင်းထဲ ထည့်ထားပါပြီ။")

internal val IntakeStrings.referenceCode: String get() = text("Reference code", "ရည်ညွှန်းနံပါတ်")

internal val IntakeStrings.referenceHelp: String
    get() = text("Keep this code for future updates. Our team can use it to find your submission.", "နောက်ပိုင်းပြင်ဆင်မှုများအတွက် ဤနံပါတ်ကို သိမ်းထားပါ။")

internal val IntakeStrings.copyCode: String get() = text("Copy code", "နံပါတ်ကူးမည်")

internal val IntakeStrings.codeCopied: String get() = text("Code copied", "နံပါတ်ကူးပြီး")

internal val IntakeStrings.goReleases: String get() = text("Go to Releases", "Releases သို့သွားမည်")

internal val IntakeStrings.keepEditing: String get() = text("Keep editing", "ဆက်ဖြည့်မည်")

internal val IntakeStrings.keepDraft: String get() = text("Keep draft", "မူကြမ်းသိမ်းထားမည်")

internal val IntakeStrings.saveLeave: String get() = text("Save draft and leave", "မူကြမ်းသိမ်းပြီး ထွက်မည်")

internal val IntakeStrings.discardDraft: String get() = text("Discard draft", "မူကြမ်းဖျက်မည်")

internal val IntakeStrings.leaveTitle: String get() = text("Leave New release?", "Release အသစ်မှ ထွက်မလား။")

internal val IntakeStrings.leaveHelp: String
    get() = text(
        "Your answers save on this device. Continue later from the draft card on Releases.",
        "ဖြည့်ထားသမျှကို ဤစက်တွင် သိမ်းထားမည်။ Releases ရှိ မူကြမ်းမှ နောက်မှဆက်ဖြည့်နိုင်သည်။",
    )

internal val IntakeStrings.discardTitle: String get() = text("Discard this draft?", "ဤမူကြမ်းကို ဖျက်မလား။")

/**
 * A blank or whitespace-only title is replaced by newRelease in the current language. type.name is
 * inserted unchanged in both languages, so an empty title with name "X" gives "New release · X
 * will be deleted…".
 */
internal fun IntakeStrings.discardHelp(title: String, type: IntakeReleaseType): String {
    val label = "${title.ifBlank { newRelease }} · ${type.name}"
    return text("$label will be deleted from this device. This can’t be undone.", "$label ကို ဤစက်မှ ဖျက်မည်။ ပြန်ယူ၍ မရနိုင်ပါ။")
}

/**
 * Asks for confirmation before one shared split replaces the per-track splits. The dialog is
 * paired with replaceHelp, keepSplits and replaceSplits.
 */
internal val IntakeStrings.replaceTitle: String
    get() = text("Use one split for all tracks?", "သီချင်းအားလုံးအတွက် တစ်မျိုးတည်း ခွဲမလား။")

internal val IntakeStrings.replaceHelp: String
    get() = text(
        "Your per-track splits stay unchanged until you confirm. Replacing removes those individual allocations.",
        "အတည်မပြုမချင်း သီချင်းတစ်ပုဒ်စီ၏ ခွဲဝေမှု မပြောင်းပါ။ အစားထိုးလျှင် သီးခြားခွဲဝေမှုများ ပျက်မည်။",
    )

/**
 * The keep action leaves the per-track splits as they are, while replaceSplits below confirms the
 * replacement.
 */
internal val IntakeStrings.keepSplits: String
    get() = text("Keep per-track splits", "သီးခြားခွဲဝေမှု သိမ်းထားမည်")

internal val IntakeStrings.replaceSplits: String get() = text("Replace splits", "ခွဲဝေမှု အစားထိုးမည်")
