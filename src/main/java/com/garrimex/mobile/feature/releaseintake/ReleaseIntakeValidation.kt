/*
 * Checks a release intake draft before it is sent and returns a map from field path to messages,
 * where an empty map means the draft passed. validateReleaseIntake walks the draft section by
 * section and hands each revenue split to validateIntakeSplit. validateIntakeSplit uses
 * intakeShareUnits to compare shares as exact integers rather than floats. A later check on the
 * same key replaces the earlier message, so each key keeps only its last failure. The linked map
 * keeps keys in the order they were checked.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.datetime.LocalDate

/**
 * The whole string must be hex in the 8-4-4-4-12 grouping, in either case; the version digit is
 * not checked.
 */
private val uuid = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

// Parses a percentage share into fixed-point units of 0.0001%, so 100% is 1,000,000.
fun intakeShareUnits(value: String): Long? {
    // The whole part is 0 or up to four digits with no leading zero, and the fraction has at most
    // four digits.
    if (!value.matches(Regex("(0|[1-9][0-9]{0,3})(\\.[0-9]{1,4})?"))) return null
    val whole = value.substringBefore('.').toLongOrNull() ?: return null
    // For example, "12.5" gives 12 * 10000 plus "5000" from the padded fraction, which is 125000.
    val scaled = whole * 10000 + value.substringAfter('.', "").padEnd(4, '0').toLong()
    // Anything above 100% is rejected, so "100.0001" becomes 1000001 and the function returns
    // null.
    return scaled.takeIf { it <= 1_000_000 }
}

fun isIntakeUuid(value: String): Boolean = uuid.matches(value)

/**
 * Returned keys are relative to the split, and callers add their own prefix.
 */
fun validateIntakeSplit(split: IntakeSplit): Map<String, List<String>> {
    val errors = linkedMapOf<String, List<String>>()
    val expected = when (split.mode) {
        IntakeSplitMode.Single -> 1
        IntakeSplitMode.DefaultFive -> 5
        // In Custom mode the expected count is the list's own size, so only the 2..50 range can
        // fail.
        IntakeSplitMode.Custom -> split.recipients.size
    }
    if (split.recipients.size != expected || split.mode == IntakeSplitMode.Custom && split.recipients.size !in 2..50) {
        errors["recipients"] = listOf("Check the number of recipients")
    }
    // IDs are compared case-insensitively, and this message replaces the count message.
    if (split.recipients.map { it.clientId.lowercase() }.distinct().size != split.recipients.size) {
        errors["recipients"] = listOf("Recipients must have unique IDs")
    }
    split.recipients.forEachIndexed { index, recipient ->
        if (!isIntakeUuid(recipient.clientId)) errors["recipients[$index].client_id"] = listOf("Invalid recipient ID")
        if (recipient.name.isBlank() || recipient.name.length > 255) errors["recipients[$index].name"] = listOf("Enter a name of at most 255 characters")
        if (recipient.role.isBlank() || recipient.role.length > 255) errors["recipients[$index].role"] = listOf("Enter a role of at most 255 characters")
        val units = intakeShareUnits(recipient.share)
        // Zero is rejected here even though it parses.
        if (units == null || units <= 0) errors["recipients[$index].share"] = listOf("Enter a positive share with up to four decimal places")
    }
    val units = split.recipients.map { intakeShareUnits(it.share) }
    // One unparsable share fails the total even when the others sum to 100%.
    if (units.any { it == null } || units.filterNotNull().sum() != 1_000_000L) {
        errors["total"] = listOf("Shares must total exactly 100%")
    }
    val fixed = when (split.mode) {
        IntakeSplitMode.Single -> listOf(1_000_000L)
        IntakeSplitMode.DefaultFive -> listOf(250_000L, 250_000L, 250_000L, 150_000L, 100_000L)
        IntakeSplitMode.Custom -> null
    }
    // Order matters: DefaultFive needs 25, 25, 25, 15 and 10 percent in that order.
    if (fixed != null && units != fixed) errors["recipients"] = listOf("Use the required fixed shares")
    return errors
}

/**
 * When options is null, the genre, provider, bank and terms checks all fail.
 */
fun validateReleaseIntake(draft: ReleaseIntakeDraft, options: IntakeOptions?): Map<String, List<String>> {
    val errors = linkedMapOf<String, List<String>>()
    // When required is false, only the 255-character limit applies.
    fun text(key: String, value: String, required: Boolean = true) {
        if (value.length > 255 || required && value.isBlank()) errors[key] = listOf("Enter a value of at most 255 characters")
    }
    text("supplier.name", draft.supplierName)
    text("release.title", draft.releaseTitle)
    // The regex forces the zero-padded shape, and parsing rejects impossible dates such as
    // 2023-02-30.
    if (!draft.preferredReleaseDate.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}")) ||
        runCatching { LocalDate.parse(draft.preferredReleaseDate) }.isFailure
    ) {
        errors["release.preferred_release_date"] = listOf("Choose a valid release date")
    }
    if (draft.primaryArtists.size !in 1..20) errors["release.primary_artists"] = listOf("Choose 1–20 primary artists")
    // A new artist is keyed by its lowercased, trimmed English name plus its trimmed Myanmar name,
    // and an existing artist by its public ID.
    val artistKeys = draft.primaryArtists.map { if (it.isNew) "new:${it.nameEn.trim().lowercase()}:${it.nameMm.trim()}" else it.artistPublicId }
    if (artistKeys.distinct().size != artistKeys.size) errors["release.primary_artists"] = listOf("Remove duplicate artists")
    draft.primaryArtists.forEachIndexed { index, artist ->
        text("release.primary_artists[$index].name_en", artist.nameEn)
        text("release.primary_artists[$index].name_mm", artist.nameMm)
        // A new artist must have no ID, and an existing artist needs a non-blank one.
        if (artist.isNew && artist.artistPublicId != null || !artist.isNew && artist.artistPublicId.isNullOrBlank()) errors["release.primary_artists[$index].artist_public_id"] = listOf("Choose a valid artist")
    }
    if (draft.tracks.size !in draft.releaseType.minimum..draft.releaseType.maximum) errors["tracks"] = listOf("Check the track count for ${draft.releaseType.name}")
    if (draft.tracks.map { it.clientId.lowercase() }.distinct().size != draft.tracks.size) errors["tracks"] = listOf("Tracks must have unique IDs")
    draft.tracks.forEachIndexed { index, track ->
        if (!isIntakeUuid(track.clientId)) errors["tracks[$index].client_id"] = listOf("Invalid track ID")
        text("tracks[$index].title", track.title)
        text("tracks[$index].artist", track.artist)
        text("tracks[$index].composer", track.composer)
        // The result is not false when options or genres is null or nothing matches, so each of
        // these cases is an error.
        if (options?.genres?.none { it.publicId == track.genrePublicId } != false) errors["tracks[$index].genre_public_id"] = listOf("Choose an available genre")
        text("tracks[$index].record_label", track.recordLabel, false)
        text("tracks[$index].music_producer", track.musicProducer, false)
        text("tracks[$index].studio", track.studio, false)
    }
    if (draft.distribution.reach == IntakeReach.Local && (draft.distribution.youtubeWhitelist || draft.distribution.tiktokCopyrightManagement)) {
        errors["distribution"] = listOf("Local services must be disabled")
    }
    if (draft.revenue.scope == IntakeRevenueScope.Shared) {
        validateIntakeSplit(draft.revenue.sharedSplit).forEach { (key, value) -> errors["revenue.shared_split.$key"] = value }
    } else {
        if (draft.releaseType == IntakeReleaseType.Single) errors["revenue.scope"] = listOf("Single releases use one split")
        // This match is case-sensitive, unlike the uniqueness check on tracks.
        if (draft.revenue.trackSplits.keys != draft.tracks.map { it.clientId }.toSet()) {
            errors["revenue.track_splits"] = listOf("Set a split for every track")
        }
        // Only splits that exist are checked, and their keys use the track's position.
        draft.tracks.forEachIndexed { index, track ->
            draft.revenue.trackSplits[track.clientId]?.let { split ->
                validateIntakeSplit(split).forEach { (key, value) -> errors["revenue.track_splits[$index].split.$key"] = value }
            }
        }
    }
    if (draft.payment.mode == IntakePaymentMode.Existing) {
        // The account must be the current default bank.
        if (draft.payment.bankPublicId == null || draft.payment.bankPublicId != options?.defaultBank?.publicId) {
            errors["payment.bank_public_id"] = listOf("Choose your current default account")
        }
    } else {
        val account = draft.payment.newAccount
        if (options?.providers?.none { it.name == account.bankName } != false) {
            errors["payment.new_account.bank_name"] = listOf("Choose an available provider")
        }
        text("payment.new_account.account_holder_name", account.accountHolderName)
        // For example, "+95 9-123" loses its spaces and dashes, becomes "+959123" and then
        // "09123".
        val number = if (account.bankName == "KBZ Pay") normalizeIntakeKpay(account.accountNumber) else account.accountNumber
        if (number.length > 255 || !number.matches(Regex(if (account.bankName == "KBZ Pay") "09[0-9]+" else "[0-9]+"))) {
            errors["payment.new_account.account_number"] = listOf("Enter a valid account or phone number")
        }
        // An NRIC is required only for banks other than KBZ Pay.
        if (account.bankName != "KBZ Pay") text("payment.new_account.account_nric", account.accountNric)
    }
    // These are the term IDs required for the chosen locale and reach; the set is empty when
    // options or terms is null.
    val terms = options?.terms?.required(draft.agreement.locale, draft.distribution.reach).orEmpty().map { it.id }.toSet()
    // The accepted IDs must equal the required set exactly, not just include it.
    if (terms.isEmpty() || draft.agreement.version != options?.terms?.version || draft.agreement.locale !in setOf("en", "my") || draft.agreement.termIds != terms || !draft.agreement.allTermsAccepted) {
        errors["agreement"] = listOf("Read and accept every current term")
    }
    // A missing signature fails as well.
    if (draft.agreement.signature?.let(::validIntakeSignature) != true) errors["agreement.signature"] = listOf("Draw your signature")
    return errors
}

fun normalizeIntakeKpay(value: String): String = value.replace(" ", "").replace("-", "").let {
    // A "0" after "+95" is dropped, so "+9509…" and "+959…" both become "09…".
    if (it.startsWith("+95")) "0" + it.removePrefix("+95").removePrefix("0") else it
}

/**
 * Points use normalized 0..1 coordinates. The drawing needs 1–64 strokes of 2–2048 points each, at
 * most 8192 points in total, and at least two distinct points so it is not a dot.
 */
fun validIntakeSignature(signature: IntakeSignature): Boolean =
    signature.aspectRatio.isFinite() && signature.aspectRatio in 0.2f..10f &&
        signature.strokes.size in 1..64 && signature.strokes.sumOf(List<*>::size) <= 8192 &&
        signature.strokes.none { it.size !in 2..2048 } &&
        signature.strokes.flatten().none { !it.x.isFinite() || !it.y.isFinite() || it.x !in 0f..1f || it.y !in 0f..1f } &&
        signature.strokes.flatten().distinct().size >= 2
