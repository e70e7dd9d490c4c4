/*
 * Pure helpers for the companion reducer. They convert profiles and notification preferences to
 * and from editable forms, map routes to tab ids, decide whether a password change may be
 * submitted, and turn backend failures into field and banner messages. The LoadState helpers
 * change the loading phase or the data type while keeping the page and refreshing flag.
 */
package com.garrimex.mobile.feature.companion

private const val LOCAL_READ_MARKER = "local"

val ApprovedSearchTypes = setOf(
    SearchType.Release,
    SearchType.Track,
    SearchType.Help,
    SearchType.Document,
)

fun Profile.toProfileForm(): ProfileForm = ProfileForm(
    displayName = displayName,
    email = email,
    locale = locale,
    socialLinks = socialLinks,
    nameMm = nameMm,
    biography = biography,
    biographyMm = biographyMm,
    legalName = legalName,
    phone = phone,
    address = address,
    genreIds = selectedGenres.map { it.id },
    original = this,
)

/**
 * The length is counted by unicodeCodepointCount, inclusive from 8 to 128, so a 7-codepoint
 * password fails. The result is false while a submit is in flight.
 */
fun PasswordForm.canSubmit(): Boolean = !submitting &&
    currentPassword.isNotBlank() &&
    password.isNotBlank() &&
    password.unicodeCodepointCount() in 8..128 &&
    password != currentPassword &&
    confirmation == password

/**
 * The when has no else branch, so each new route needs a tab here. Release and Track detail
 * screens highlight the catalog tab.
 */
internal fun CompanionRoute.tabId(): String = when (this) {
    CompanionRoute.Home -> "home"
    CompanionRoute.Catalog, is CompanionRoute.Release, is CompanionRoute.Track -> "catalog"
    CompanionRoute.Search -> "search"
    CompanionRoute.Notifications -> "notifications"
    CompanionRoute.Profile,
    is CompanionRoute.ProfileEdit,
    CompanionRoute.Preferences,
    CompanionRoute.Security,
    CompanionRoute.Devices,
    CompanionRoute.TeamAccess,
    -> "profile"
}

/**
 * The prefix goes into the pattern unescaped, and the Regex is rebuilt on every call. With "rel",
 * "rel_AbC12345" matches but "rel_abc" is too short.
 */
internal fun String.isPublicId(prefix: String): Boolean =
    Regex("^${prefix}_[A-Za-z0-9]{8,64}$").matches(this)

/**
 * Returns null unless loaded data belongs to this id, so a detail loaded for another release is
 * never reused.
 */
internal fun LoadState<ReleaseDetail>.loadedFor(id: String): ReleaseDetail? =
    (this as? LoadState.Data<ReleaseDetail>)?.items?.takeIf { it.id == id }

/**
 * Loaded data stays visible with refreshing set; Idle, Loading and Error all become plain Loading.
 */
internal fun <T> LoadState<T>.refreshing(): LoadState<T> = when (this) {
    is LoadState.Data -> copy(refreshing = true)
    else -> LoadState.Loading
}

/**
 * When the condition is false, any loaded data is dropped.
 */
internal fun <T> LoadState<T>.refreshingWhen(condition: Boolean): LoadState<T> =
    if (condition) refreshing() else LoadState.Loading

internal fun <T, R> LoadState<T>.mapData(transform: (T) -> R): LoadState<R> = when (this) {
    LoadState.Idle -> LoadState.Idle
    LoadState.Loading -> LoadState.Loading
    is LoadState.Data -> LoadState.Data(transform(items), page, refreshing)
    is LoadState.Error -> this
}

/**
 * Only Validation failures produce entries. Known keys get fixed texts, and unknown keys are
 * dropped.
 */
internal fun CompanionFailure.securityErrors(): Map<String, String> {
    val fields = (this as? CompanionFailure.Validation)?.fields ?: return emptyMap()
    return fields.keys.mapNotNull { key ->
        when (key) {
            "current_password" -> key to "Check your current password."
            "password" -> key to "Choose a different password."
            "password_confirmation" -> key to "Passwords do not match."
            else -> null
        }
    }.toMap()
}

internal fun CompanionFailure.securityMessage(): String = when (this) {
    is CompanionFailure.Validation -> "Correct the highlighted fields."
    CompanionFailure.Network -> "We could not confirm the password change. Check your connection before trying again."
    CompanionFailure.Unauthenticated -> "Your session expired. Sign in again."
    CompanionFailure.TermsRequired -> "Review the updated terms before continuing."
    else -> "Password could not be updated. Try again."
}

/**
 * Null toggles are sent as false. The digest is sent as its lowercased enum name, so Off becomes
 * "off". Blank quiet hours fall back to 22:00–07:00, and topics are not sent.
 */
internal fun PreferenceForm.toRequest(): PreferencesUpdateRequest = PreferencesUpdateRequest(
    releaseUpdates = releaseUpdates ?: false,
    moneyUpdates = moneyUpdates ?: false,
    digest = (digest ?: Digest.Off).name.lowercase(),
    channels = ChannelsUpdateDto(push = push ?: false, email = email ?: false),
    quietHours = QuietHoursDto(
        enabled = quietHoursEnabled ?: false,
        start = quietHoursStart.ifBlank { "22:00" },
        end = quietHoursEnd.ifBlank { "07:00" },
    ),
)

fun NotificationPreferences.toForm(): PreferenceForm = PreferenceForm(
    releaseUpdates = releaseUpdates,
    moneyUpdates = moneyUpdates,
    digest = digest,
    push = push,
    email = email,
    quietHoursEnabled = quietHoursEnabled,
    quietHoursStart = quietHoursStart,
    quietHoursEnd = quietHoursEnd,
    topics = topics,
)
