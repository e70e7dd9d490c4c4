/*
 * Holds the state of a release-intake form for one owner at a time, keeps its draft in a store and
 * publishes every change through a StateFlow. Public actions edit the draft, move between steps or
 * open overlays. Most draft edits pass through applyDraft, which bumps the revision and queues a
 * save. Every store read, write and delete runs one at a time on a single worker coroutine. A
 * generation counter, raised on each owner change, lets every asynchronous result call current()
 * and drop itself once the form has moved on. Submission first stores a frozen pending request,
 * then sends it, and keeps or clears that request depending on how the call fails.
 */
package com.garrimex.mobile.feature.releaseintake

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Only an ApiFailure keeps its own error. Any other exception, including the
 * IllegalArgumentException from the schema require in loadOptions, becomes AppError.Network, which
 * storageFailure then reads as Unavailable.
 */
internal fun Exception.asIntakeError(): AppError = (this as? ApiFailure)?.error ?: AppError.Network()

/**
 * A local storage failure shown as a submit error; the reason is the IntakeStorageError's name.
 */
internal fun IntakeError(reason: String): AppError = AppError.Unexpected(reason)

/**
 * The storage failure an error stands for: a network failure leaves it unknown whether the server
 * stored the submission (Unavailable); an IntakeError carries its own reason.
 */
internal val AppError.storageFailure: IntakeStorageError?
    get() = when (this) {
        is AppError.Network -> IntakeStorageError.Unavailable
        is AppError.Unexpected -> IntakeStorageError.entries.firstOrNull { it.name == requestId }
        else -> null
    }

/**
 * A submit failure raised after the server already issued its receipt, which is kept.
 */
class IntakeReceiptFailure(val receipt: IntakeReceipt, val error: AppError) : Exception()

/**
 * Null for every exception except IntakeReceiptFailure; submit treats a non-null receipt as a
 * finished submission.
 */
internal val Exception.receipt: IntakeReceipt? get() = (this as? IntakeReceiptFailure)?.receipt

/**
 * nextId and now supply every client id and savedAt stamp the component makes.
 * onAuthorizationFailure only hears SessionExpired and TermsRequired for the owner still bound.
 */
@Suppress("TooManyFunctions", "LongParameterList")
class ReleaseIntakeComponent(
    internal val repository: ReleaseIntakeRepository,
    private val store: ReleaseIntakeDraftStore,
    private val scope: CoroutineScope,
    private val onSavedAndLeave: () -> Unit = {},
    private val onGoToReleases: () -> Unit = {},
    private val nextId: () -> String = ::randomIntakeId,
    private val now: () -> String = { Clock.System.now().toString() },
    private val onAuthorizationFailure: (IntakeOwner, AppError) -> Unit = { _, _ -> },
) {
    // Most updates go through change, which also runs the terms check once a submit or exit ends.
    // A few places assign mutable.value directly and so skip that check.
    private val mutable = MutableStateFlow(ReleaseIntakeState())
    val state = mutable.asStateFlow()

    // Store operations are queued here and run one at a time by the worker.
    private val writes = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    // The only consumer of writes: each queued operation finishes before the next starts. A delete
    // queued after a write reaches the store after it, and loadDraft's read sees every write
    // queued before it. With an unlimited channel, trySend never has to wait for room.
    private val worker = scope.launch {
        val queue = writes
        for (operation in queue) operation()
    }

    // Bumped whenever the owner changes so that results of older requests are ignored.
    private var generation = 0L
    // Raised on every search and every owner change. A search result lands only if its number is
    // still the latest, so a late older query or page can't overwrite a newer one.
    private var searchGeneration = 0L
    // Kept only so that a newer load, search or owner change can cancel the job in flight.
    private var optionsJob: Job? = null
    private var searchJob: Job? = null
    private var submitJob: Job? = null

    // A result counts only if no owner change happened since it started. Example: binding A, then
    // B, then A again leaves owner A but moves the generation from 1 to 3, so an A request that
    // started at 1 is still dropped.
    internal fun current(epoch: Long, owner: IntakeOwner) = epoch == generation && state.value.owner == owner

    // Forwards only SessionExpired and TermsRequired, and only for the owner still bound; other
    // errors stay only in the state.
    internal fun reportAuthorizationFailure(epoch: Long, owner: IntakeOwner, error: AppError) {
        if (current(epoch, owner) && error in setOf(AppError.SessionExpired, AppError.TermsRequired)) {
            onAuthorizationFailure(owner, error)
        }
    }

    // Each call draws a fresh id from nextId for its single empty track, so no two blank drafts
    // share a track id.
    private fun blank() = ReleaseIntakeDraft(
        tracks = listOf(IntakeTrack(clientId = nextId())),
    )

    // Returns early for the owner already bound, so repeat calls don't wipe the form. Otherwise
    // the generation goes up first, so results still in flight are ignored; the three jobs are
    // cancelled and the state is replaced. With no owner the draft is empty and nothing loads.
    // With an owner it is a blank one-track draft marked draftLoading until the read ends. Writes
    // already queued for the previous owner still run first, but their results no longer touch the
    // state.
    fun bindOwner(owner: IntakeOwner?) {
        if (state.value.owner == owner) return
        generation++
        searchGeneration++
        optionsJob?.cancel()
        searchJob?.cancel()
        submitJob?.cancel()
        repository.bindOwner(owner)
        mutable.value = ReleaseIntakeState(
            owner = owner,
            draft = owner?.let { blank() } ?: ReleaseIntakeDraft(),
            draftLoading = owner != null,
        )
        owner ?: return
        val epoch = generation
        // The read is queued rather than launched so it runs after any queued write. Options load
        // in parallel. Whichever of the two finishes last applies defaults, because
        // initializeDefaults needs both the options and draftLoading set to false.
        writes.trySend { loadDraft(owner, epoch) }
        loadOptions()
    }

    // Follows the same path as an owner change and ends with an empty state and nothing loading.
    fun retire() {
        bindOwner(null)
    }

    // Runs on the worker. Any read exception except cancellation becomes ReadFailed; cancellation
    // is rethrown so the worker stops with its scope.
    private suspend fun loadDraft(owner: IntakeOwner, epoch: Long) {
        val read = try {
            store.read(owner)
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            IntakeDraftRead.Failed(IntakeStorageError.ReadFailed)
        }
        // The result is dropped if the owner changed or was rebound while the read waited in the
        // queue.
        if (!current(epoch, owner)) return
        when (read) {
            IntakeDraftRead.Missing -> change { it.copy(draftLoading = false, storageError = null) }
            is IntakeDraftRead.Failed -> change { it.copy(draftLoading = false, storageError = read.reason) }
            is IntakeDraftRead.Found -> {
                val stored = read.value
                // The owner is checked first, so a draft that belongs to another owner and also
                // has another schema reports Corrupt. Both errors are among the three that make
                // editable() false, and the blank draft stays in memory.
                if (stored.owner != owner || stored.schemaVersion != 1) {
                    change {
                        it.copy(
                            draftLoading = false,
                            storageError = if (stored.owner != owner) {
                                IntakeStorageError.Corrupt
                            } else {
                                IntakeStorageError.UnsupportedSchema
                            },
                        )
                    }
                    return
                }
                // A submitted draft with no edits since then opens without the Resume overlay; any
                // other stored draft asks whether to resume.
                val completed = stored.receipt != null && !stored.hasUnsentEdits
                change {
                    it.copy(
                        draft = stored.draft,
                        step = stored.step,
                        overlay = if (completed) IntakeOverlay.None else IntakeOverlay.Resume,
                        draftLoading = false,
                        storageError = null,
                        savedAt = stored.savedAt,
                        savedRevision = stored.revision,
                        revision = stored.revision,
                        pending = stored.pending,
                        receipt = stored.receipt,
                        hasUnsentEdits = stored.hasUnsentEdits,
                    )
                }
            }
        }
        // Both calls check the state themselves. A Failed read never gets defaults because of its
        // storageError. A Found read never gets them either: it sets savedRevision and revision to
        // the same stored value, which can't be both negative and 0. Only a Missing read leaves
        // the blank draft open to defaults.
        initializeDefaults()
        reconcileTermsVersion()
    }

    // Ignored while submitting or while a read is already under way. draftLoading locks editing
    // until the queued read clears it.
    fun retryDraftLoad() {
        val owner = state.value.owner ?: return
        if (state.value.submitting || state.value.draftLoading) return
        val epoch = generation
        change { it.copy(draftLoading = true) }
        writes.trySend { loadDraft(owner, epoch) }
    }

    // Cancels any earlier options load and records the generation, so only this load's result is
    // applied.
    fun loadOptions() {
        val owner = state.value.owner ?: return
        optionsJob?.cancel()
        val epoch = generation
        change { it.copy(optionsLoading = true, optionsError = null) }
        optionsJob = scope.launch {
            try {
                val options = repository.options(owner)
                if (!current(epoch, owner)) return@launch
                // A schema other than 1 throws IllegalArgumentException, and the generic catch
                // below turns it into AppError.Network.
                require(options.schemaVersion == 1)
                change { it.copy(options = options, optionsLoading = false) }
                initializeDefaults()
                reconcileTermsVersion()
            } catch (failure: CancellationException) {
                // TimeoutCancellationException is itself a CancellationException, so it lands in
                // this catch. A timeout for the current owner shows as a network error. Any other
                // cancellation, such as the one bindOwner sends, is rethrown.
                if (failure is TimeoutCancellationException && current(epoch, owner)) {
                    change { it.copy(optionsLoading = false, optionsError = AppError.Network()) }
                } else {
                    throw failure
                }
            } catch (failure: Exception) {
                // Errors for a stale owner are dropped. Current ones are shown, and SessionExpired
                // or TermsRequired also go to onAuthorizationFailure.
                if (current(epoch, owner)) {
                    val error = failure.asIntakeError()
                    change { it.copy(optionsLoading = false, optionsError = error) }
                    reportAuthorizationFailure(epoch, owner, error)
                }
            }
        }
    }

    // Fills a first draft from options: supplier name, the profile as the only primary artist, a
    // Single shared split, the current terms version and, if one exists, the default bank. It uses
    // change rather than applyDraft, so the revision stays 0 and nothing is saved until the first
    // real edit. It runs only once the read has finished without error and the draft is unsaved
    // and unedited.
    private fun initializeDefaults() {
        val value = state.value
        val options = value.options ?: return
        if (value.draftLoading || value.storageError != null || value.savedRevision >= 0L || value.revision != 0L) return
        change {
            var updated = it.draft.copy(
                supplierName = options.supplier.name,
                primaryArtists = listOf(
                    IntakeArtist(
                        options.profile.publicId,
                        options.profile.nameEn,
                        options.profile.nameMm,
                        false,
                    ),
                ),
                revenue = it.draft.revenue.copy(sharedSplit = intakeFixedSplit(IntakeSplitMode.Single, nextId)),
                agreement = it.draft.agreement.copy(version = options.terms.version),
            )
            options.defaultBank?.let {
                updated = updated.copy(payment = IntakePayment(IntakePaymentMode.Existing, it.publicId))
            }
            it.copy(draft = updated)
        }
    }

    // Moves the draft's agreement to the terms version in options. Because the version changes,
    // updateAgreement clears the accepted terms and signature, while preserveSubmissionOutcome
    // keeps the submit and field errors. Nothing happens while options are loading or have failed,
    // while editing is locked, for a finished submission with no unsent edits or pending request,
    // or when the versions already match.
    private fun reconcileTermsVersion() {
        val value = state.value
        val version = value.options?.terms?.version ?: return
        if (
            !editable() ||
            value.optionsLoading ||
            value.optionsError != null ||
            value.receipt != null && !value.hasUnsentEdits && value.pending == null ||
            value.draft.agreement.version == version
        ) return
        updateAgreement({ it.copy(version = version) }, preserveSubmissionOutcome = true)
    }

    // The state shows the query cut to 100 characters, and the request sends that text trimmed.
    // Page 1 starts a new list; later pages append to it.
    fun searchArtists(query: String, page: Int = 1) {
        val owner = state.value.owner ?: return
        searchJob?.cancel()
        // Example: a search for "a" gets number 5, then "ab" gets 6. If the first reply still
        // arrives, 5 != 6 and it is dropped.
        val search = ++searchGeneration
        val epoch = generation
        val boundedQuery = query.take(100)
        val normalizedQuery = boundedQuery.trim()
        change {
            it.copy(
                artists = if (page == 1) emptyList() else it.artists,
                artistQuery = boundedQuery,
                artistPage = page,
                artistsHaveNextPage = if (page == 1) false else it.artistsHaveNextPage,
                searchLoading = true,
                searchError = null,
            )
        }
        searchJob = scope.launch {
            try {
                val fetched = repository.artists(owner, normalizedQuery, page)
                if (!current(epoch, owner) || search != searchGeneration) return@launch
                change {
                    // distinctBy keeps the first entry for each publicId, so an artist repeated on
                    // a later page isn't listed twice.
                    val all = if (page == 1) fetched.items else it.artists + fetched.items
                    it.copy(
                        artists = all.distinctBy(IntakeArtistResult::publicId),
                        artistPage = fetched.page,
                        artistsHaveNextPage = fetched.hasNextPage,
                        searchLoading = false,
                    )
                }
            } catch (failure: CancellationException) {
                // Handles a timeout the same way as loadOptions, but the search must also still be
                // the latest one.
                if (failure is TimeoutCancellationException && current(epoch, owner) && search == searchGeneration) {
                    change { it.copy(searchLoading = false, searchError = AppError.Network()) }
                } else {
                    throw failure
                }
            } catch (failure: Exception) {
                if (current(epoch, owner) && search == searchGeneration) {
                    val error = failure.asIntakeError()
                    change { it.copy(searchLoading = false, searchError = error) }
                    reportAuthorizationFailure(epoch, owner, error)
                }
            }
        }
    }

    // Only the three storage errors that mean the stored draft couldn't be read or used lock the
    // form. Others, such as WriteFailed, still allow editing.
    private fun editable() = state.value.owner != null &&
        !state.value.submitting &&
        !state.value.exiting &&
        !state.value.draftLoading &&
        state.value.storageError !in setOf(
            IntakeStorageError.ReadFailed,
            IntakeStorageError.Corrupt,
            IntakeStorageError.UnsupportedSchema,
        )

    // Draft actions come through here. The transform's result goes through
    // ReleaseIntakeJson.snapshot and the rules below, and is applied only if it differs from the
    // current draft, so a no-op transform costs no revision or save.
    fun edit(transform: (ReleaseIntakeDraft) -> ReleaseIntakeDraft) {
        if (!editable()) return
        val before = state.value.draft
        var next = ReleaseIntakeJson.snapshot(transform(before))
        // For a single with one track before and after: renaming the track unlinks it, and while
        // linked, a new release title is copied onto the track. Example: linked, release title
        // "Rain" → "Rain II" renames the track too. Once the track is renamed, later release
        // titles no longer follow.
        if (
            before.releaseType == IntakeReleaseType.Single &&
            next.releaseType == IntakeReleaseType.Single &&
            before.tracks.size == 1 &&
            next.tracks.size == 1
        ) {
            next = if (next.tracks.single().title != before.tracks.single().title) {
                next.copy(singleTitleLinked = false)
            } else if (before.singleTitleLinked && next.releaseTitle != before.releaseTitle) {
                next.copy(tracks = listOf(next.tracks.single().copy(title = next.releaseTitle)))
            } else next
        }
        if (next.distribution.reach == IntakeReach.Local) {
            next = next.copy(distribution = next.distribution.copy(youtubeWhitelist = false, tiktokCopyrightManagement = false))
        }
        if (before != next) applyDraft(next.invalidateAgreement())
    }

    // Accepts only "en" or "my"; any other value throws IllegalArgumentException.
    fun syncLegalLocale(locale: String) {
        require(locale == "en" || locale == "my")
        val value = state.value
        if (
            !editable() ||
            value.draft.agreement.locale == locale ||
            value.receipt != null && !value.hasUnsentEdits
        ) return
        // For a draft never edited, saved or submitted, the locale changes in place: no revision
        // bump, no save and no reset of accepted terms. Otherwise the change goes through
        // editAgreement, which clears the accepted terms and signature and saves the draft.
        val neverSaved = value.revision == 0L && value.savedAt == null && value.savedRevision < 0L
        if (neverSaved && value.pending == null && value.receipt == null) {
            change {
                it.copy(
                    draft = it.draft.copy(
                        agreement = it.draft.agreement.copy(locale = locale),
                    ),
                )
            }
        } else {
            editAgreement { it.copy(locale = locale) }
        }
    }

    // Agreement edits made through here never keep the previous submit or field errors.
    fun editAgreement(transform: (IntakeAgreement) -> IntakeAgreement) {
        updateAgreement(transform)
    }

    // A change of locale or version clears the term ids, the all-accepted flag and the signature,
    // so acceptance under one text never carries over to another. Other agreement edits pass
    // through unchanged. This path skips edit's title and reach rules.
    private fun updateAgreement(
        transform: (IntakeAgreement) -> IntakeAgreement,
        preserveSubmissionOutcome: Boolean = false,
    ) {
        if (!editable()) return
        val before = state.value.draft
        val agreement = transform(before.agreement)
        val next = before.copy(
            agreement = if (
                agreement.locale != before.agreement.locale ||
                agreement.version != before.agreement.version
            ) agreement.copy(termIds = emptySet(), allTermsAccepted = false, signature = null) else agreement,
        )
        if (next != before) applyDraft(ReleaseIntakeJson.snapshot(next), preserveSubmissionOutcome)
    }

    // Every saved draft change passes here. The revision goes up by one and errors are cleared
    // unless they are kept. Once a receipt or a pending request exists, hasUnsentEdits becomes
    // true, and this method never sets it back. save() then queues the new snapshot.
    private fun applyDraft(draft: ReleaseIntakeDraft, preserveSubmissionOutcome: Boolean = false) {
        change {
            it.copy(
                draft = draft,
                revision = it.revision + 1,
                submitError = if (preserveSubmissionOutcome) it.submitError else null,
                fieldErrors = if (preserveSubmissionOutcome) it.fieldErrors else emptyMap(),
                hasUnsentEdits = it.receipt != null || it.pending != null || it.hasUnsentEdits,
            )
        }
        save()
    }

    // The clientId is restored after the transform, so a track can't change its identity. An id
    // with no match leaves the tracks as they are.
    fun updateTrack(id: String, transform: (IntakeTrack) -> IntakeTrack) {
        edit {
            it.copy(
                tracks = it.tracks.map { track ->
                    if (track.clientId == id) transform(track).copy(clientId = id) else track
                },
            )
        }
    }

    fun addTrack() {
        // Drawn before edit so the same id can be used below to check whether the track was really
        // added.
        val clientId = nextId()
        edit {
            // At the type's maximum the draft comes back unchanged and edit does nothing.
            if (it.tracks.size >= it.releaseType.maximum) return@edit it
            val track = IntakeTrack(clientId = clientId)
            it.copy(
                tracks = it.tracks + track,
                revenue = if (it.revenue.scope == IntakeRevenueScope.PerTrack) {
                    it.revenue.copy(
                        trackSplits = it.revenue.trackSplits +
                            (clientId to intakeSplitFromTrack(track, IntakeSplitMode.DefaultFive, nextId)),
                    )
                } else it.revenue,
            )
        }
        // Expands the new track only if it made it into the draft. An add that was refused, or
        // blocked by editable(), leaves the expanded track as it was.
        change { if (it.draft.tracks.any { track -> track.clientId == clientId }) it.copy(expandedTrackId = clientId) else it }
    }

    fun removeTrack(id: String) = edit {
        // Never goes below the type's minimum; the removed track's split entry is dropped with it.
        if (it.tracks.size <= it.releaseType.minimum) return@edit it
        it.copy(
            tracks = it.tracks.filterNot { track -> track.clientId == id },
            revenue = it.revenue.copy(trackSplits = it.revenue.trackSplits - id),
        )
    }

    fun expandTrack(id: String?) {
        // Only a display choice: it bypasses editable(), bumps no revision and isn't saved.
        if (!state.value.submitting && !state.value.exiting) change { it.copy(expandedTrackId = id) }
    }

    fun usePrimaryArtists(id: String) = edit { it.usePrimaryArtists(id) }

    fun chooseReach(reach: IntakeReach) = edit { it.chooseReach(reach) }

    fun chooseType(type: IntakeReleaseType) {
        if (!editable()) return
        // Switching to a type that allows fewer tracks than the draft has opens a confirmation
        // instead and remembers the type. confirmTypeChange then applies it with confirmedRemoval.
        if (state.value.draft.tracks.size > type.maximum) {
            change { it.copy(overlay = IntakeOverlay.ConfirmTypeChange, proposedType = type) }
        } else edit { it.chooseType(type, nextId = nextId) }
    }

    fun confirmTypeChange() {
        val proposedType = state.value.proposedType ?: return
        edit { it.chooseType(proposedType, confirmedRemoval = true, nextId = nextId) }
        dismissOverlay()
    }

    fun chooseRevenueScope(scope: IntakeRevenueScope) {
        if (!editable() || scope == state.value.draft.revenue.scope) return
        // Per-track revenue isn't allowed for singles. Replacing existing per-track splits needs
        // confirmation first.
        if (scope == IntakeRevenueScope.PerTrack && state.value.draft.releaseType == IntakeReleaseType.Single) return
        if (state.value.draft.revenue.trackSplits.isNotEmpty()) {
            change { it.copy(overlay = IntakeOverlay.ConfirmRevenueScope, proposedScope = scope) }
        } else edit { it.chooseRevenueScope(scope) }
    }

    fun confirmRevenueScope() {
        val proposedScope = state.value.proposedScope ?: return
        edit { it.chooseRevenueScope(proposedScope) }
        dismissOverlay()
    }

    fun copySplitToAllTracks(id: String) = edit { it.copySplitToAllTracks(id) }

    fun copySplit(sourceTrackId: String, targetTrackId: String) =
        edit { it.copySplitToTrack(sourceTrackId, targetTrackId) }

    fun setSplitMode(mode: IntakeSplitMode, trackId: String? = null) {
        // A null trackId takes the first track and sets the shared split; otherwise only that
        // track's split is replaced. The split is built from the track as it is now, before edit
        // runs.
        val track = state.value.draft.tracks.firstOrNull { trackId == null || it.clientId == trackId } ?: return
        val split = intakeSplitFromTrack(track, mode, nextId)
        edit { draft ->
            draft.copy(
                revenue = trackId?.let {
                    draft.revenue.copy(
                        trackSplits = draft.revenue.trackSplits +
                            (it to split),
                    )
                } ?: draft.revenue.copy(sharedSplit = split),
            )
        }
    }

    fun selectStep(step: IntakeStep) {
        if (!editable()) return
        // Moving forward requires every section of the earlier steps to be valid. Example: jumping
        // from Supplier to Revenue checks the supplier, release, tracks and distribution fields;
        // any failures are shown and the step stays. Moving back, or staying on the same step,
        // needs no check.
        if (step.ordinal > state.value.step.ordinal) {
            val prerequisiteErrors = validateReleaseIntake(state.value.draft, state.value.options)
                .filter { (field, _) ->
                    IntakeStep.entries.take(step.ordinal).any { earlier ->
                        sectionPrefixes(earlier).any(field::startsWith)
                    }
                }
            if (prerequisiteErrors.isNotEmpty()) {
                change { it.copy(fieldErrors = prerequisiteErrors) }
                return
            }
        }
        // Reaching Review ends return-to-review mode. The step is saved because it is part of the
        // stored draft.
        change { it.copy(step = step, returnToReview = it.returnToReview && step != IntakeStep.Review, fieldErrors = emptyMap()) }
        save()
    }

    fun navigate(step: IntakeStep) = selectStep(step)

    // Works only from Review. It sets returnToReview so that next() and back() head toward Review
    // instead of walking through every step.
    fun editFromReview(step: IntakeStep) {
        if (!editable() || state.value.step != IntakeStep.Review) return
        change { it.copy(step = step, returnToReview = true) }
        save()
    }

    fun next() {
        if (!editable()) return
        val value = state.value
        // Only errors in the current step's sections block next().
        val currentPrefixes = sectionPrefixes(value.step)
        val errors = validateReleaseIntake(value.draft, value.options)
            .filter { (field, _) -> currentPrefixes.any { field.startsWith(it) } }
        if (errors.isNotEmpty()) {
            change {
                // Expand the first track that has an error, if any.
                val trackIndex = errors.keys.firstNotNullOfOrNull { field ->
                    Regex("""tracks\[([0-9]+)]""").find(field)?.groupValues?.get(1)?.toIntOrNull()
                }
                it.copy(
                    fieldErrors = errors,
                    expandedTrackId = trackIndex?.let(value.draft.tracks::getOrNull)?.clientId ?: it.expandedTrackId,
                )
            }
            return
        }
        // In return-to-review mode the next stop is the earliest step that still has an error, or
        // Review. Otherwise it is the following step, with Review as the fallback past the end.
        selectStep(
            if (value.returnToReview) reviewReturnStep()
            else IntakeStep.entries.getOrElse(value.step.ordinal + 1) { IntakeStep.Review },
        )
    }

    // Each error field maps to the first step whose prefix it starts with. Fields that match no
    // step are ignored. The lowest ordinal wins, or Review when nothing fails.
    private fun reviewReturnStep() = validateReleaseIntake(state.value.draft, state.value.options)
        .keys.mapNotNull { field ->
            IntakeStep.entries.firstOrNull { step -> sectionPrefixes(step).any(field::startsWith) }
        }.minByOrNull(IntakeStep::ordinal) ?: IntakeStep.Review

    // Field keys are matched by prefix. Revenue covers both revenue and payment fields. Review has
    // no prefixes, so next() on Review never finds errors of its own.
    private fun sectionPrefixes(step: IntakeStep) = when (step) {
        IntakeStep.Supplier -> listOf("supplier")
        IntakeStep.Release -> listOf("release")
        IntakeStep.Tracks -> listOf("tracks")
        IntakeStep.Distribution -> listOf("distribution")
        IntakeStep.Revenue -> listOf("revenue", "payment")
        IntakeStep.Agreement -> listOf("agreement")
        IntakeStep.Review -> emptyList()
    }

    // Checks run in order: an open overlay is closed first, then in return-to-review mode an
    // earlier failing step takes priority. After that, Supplier asks to leave and any other step
    // goes back one without validation.
    fun back() {
        if (state.value.submitting || state.value.exiting) return
        if (state.value.overlay != IntakeOverlay.None) {
            dismissOverlay()
            return
        }
        if (state.value.returnToReview) {
            val validationReturn = reviewReturnStep()
            if (validationReturn != state.value.step) {
                selectStep(validationReturn)
                return
            }
        }
        if (state.value.step == IntakeStep.Supplier) requestLeave()
        else navigate(IntakeStep.entries[state.value.step.ordinal - 1])
    }

    fun requestLeave() {
        val value = state.value
        if (!value.submitting && !value.exiting && !value.draftLoading) {
            // An unreadable draft can't be saved, so there is nothing to confirm and the screen
            // leaves at once.
            if (value.hasUnreadableDraft) {
                onSavedAndLeave()
                return
            }
            change { it.copy(overlay = IntakeOverlay.Leave) }
        }
    }

    fun requestDiscard() {
        if (!state.value.submitting && !state.value.exiting) change { it.copy(overlay = IntakeOverlay.Discard) }
    }

    fun requestStartAgain() {
        if (!state.value.submitting && !state.value.exiting) change { it.copy(overlay = IntakeOverlay.StartAgain) }
    }

    fun continueDraft() = dismissOverlay()

    // Clears a finished submission so a new one can start. Allowed only with a receipt, no unsent
    // edits and no pending request. saving and exiting lock the form, and the delete is queued
    // behind earlier writes.
    fun resetCompletedForNewEntry(after: () -> Unit) {
        val value = state.value
        val owner = value.owner ?: return
        if (
            value.submitting ||
            value.exiting ||
            value.draftLoading ||
            value.receipt == null ||
            value.hasUnsentEdits ||
            value.pending != null
        ) return
        val epoch = generation
        change { it.copy(saving = true, exiting = true) }
        writes.trySend {
            if (!current(epoch, owner)) return@trySend
            val currentValue = state.value
            // Checked again on the worker, because earlier queued work may have changed the state.
            // If the submission is no longer plainly finished, the lock is lifted and nothing is
            // deleted.
            if (
                currentValue.receipt == null ||
                currentValue.hasUnsentEdits ||
                currentValue.pending != null ||
                currentValue.submitting
            ) {
                change { it.copy(saving = false, exiting = false) }
                return@trySend
            }
            try {
                store.delete(owner)
                if (current(epoch, owner)) {
                    val options = state.value.options
                    // The fresh state keeps the loaded options so defaults apply at once. after()
                    // runs only once the delete has succeeded for the owner still bound.
                    mutable.value = ReleaseIntakeState(
                        owner = owner,
                        draft = blank(),
                        options = options,
                    )
                    initializeDefaults()
                    after()
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                // A failed delete unlocks the form and shows WriteFailed; the old draft stays in
                // memory.
                if (current(epoch, owner)) {
                    change {
                        it.copy(
                            saving = false,
                            exiting = false,
                            storageError = IntakeStorageError.WriteFailed,
                        )
                    }
                }
            }
        }
    }

    // Also clears the proposed type and scope, so a later confirm call finds nothing to apply.
    fun dismissOverlay() {
        if (!state.value.submitting && !state.value.exiting) {
            change { it.copy(overlay = IntakeOverlay.None, proposedType = null, proposedScope = null) }
        }
    }

    fun confirmDiscard(leave: Boolean = false) {
        val value = state.value
        val owner = value.owner ?: return
        // Acts only from one of the three overlays that offer to throw the draft away.
        if (value.submitting || value.exiting || value.overlay !in setOf(IntakeOverlay.Discard, IntakeOverlay.StartAgain, IntakeOverlay.Leave)) return
        val epoch = generation
        change { it.copy(saving = true, exiting = true) }
        writes.trySend {
            try {
                store.delete(owner)
                if (!current(epoch, owner)) return@trySend
                val options = state.value.options
                mutable.value = ReleaseIntakeState(owner = owner, draft = blank(), options = options)
                initializeDefaults()
                // onSavedAndLeave runs only when leave is set and the delete worked for the
                // current owner.
                if (leave) onSavedAndLeave()
            } catch (failure: Exception) {
                // value is the state from when the discard was requested. An unreadable draft
                // keeps its original storage error, and so stays locked, rather than turning into
                // WriteFailed, which would allow editing.
                if (current(epoch, owner)) {
                    change {
                        it.copy(
                            saving = false,
                            exiting = false,
                            storageError = if (value.hasUnreadableDraft) value.storageError else IntakeStorageError.WriteFailed,
                        )
                    }
                }
            }
        }
    }

    // Throws without a bound owner. savedAt is stamped when the snapshot is taken, and the
    // captured revision lets enqueueSave tell whether edits arrived afterwards.
    internal fun snapshot(value: ReleaseIntakeState) = IntakeStoredDraft(
        owner = requireNotNull(value.owner),
        draft = ReleaseIntakeJson.snapshot(value.draft),
        step = value.step,
        revision = value.revision,
        savedAt = now(),
        pending = value.pending,
        receipt = value.receipt,
        hasUnsentEdits = value.hasUnsentEdits,
    )

    // Does nothing while the form is locked, including during a submit, which is why submit calls
    // enqueueSave directly.
    fun save() {
        if (!editable()) return
        enqueueSave(snapshot(state.value), generation)
    }

    fun saveAndLeave() {
        if (!editable()) return
        // exiting blocks edits, so the saved snapshot is the final state. A failed save lifts the
        // block and leaves the user on the form.
        change { it.copy(exiting = true) }
        enqueueSave(
            snapshot(state.value),
            generation,
            onFailure = { change { it.copy(exiting = false) } },
            after = {
                // The leave confirmation closes with the form, so it isn't there when the form opens again.
                change { it.copy(exiting = false, overlay = IntakeOverlay.None) }
                onSavedAndLeave()
            },
        )
    }

    internal fun enqueueSave(
        stored: IntakeStoredDraft,
        epoch: Long,
        onFailure: (() -> Unit)? = null,
        after: (() -> Unit)? = null,
    ): CompletableDeferred<Boolean> {
        // Completes true when the store write succeeded, even if the owner has changed since. It
        // completes false on a failed write, on cancellation or when the queue refuses the
        // operation.
        val completed = CompletableDeferred<Boolean>()
        change { it.copy(saving = true) }
        val queued = writes.trySend {
            try {
                store.write(stored.owner, stored)
                if (current(epoch, stored.owner)) {
                    // saving stays true while the state's revision is ahead of this snapshot.
                    // Example: a snapshot of revision 3 written while the state is at 4 keeps
                    // saving true, and a later save of revision 4 clears it.
                    change {
                        it.copy(
                            storageError = null,
                            savedAt = stored.savedAt,
                            savedRevision = stored.revision,
                            saving = it.revision > stored.revision,
                        )
                    }
                    after?.invoke()
                }
                completed.complete(true)
            } catch (failure: CancellationException) {
                completed.complete(false)
                throw failure
            } catch (failure: Exception) {
                if (current(epoch, stored.owner)) {
                    change { it.copy(storageError = IntakeStorageError.WriteFailed, saving = false) }
                    onFailure?.invoke()
                }
                completed.complete(false)
            }
        }
        // An unlimited channel refuses only once it is closed. The failure callback and the false
        // result then run at once, without the currency check.
        if (queued.isFailure) {
            onFailure?.invoke()
            completed.complete(false)
        }
        return completed
    }

    // Does nothing without an owner, while the form is locked, or for a submission that already
    // has a receipt and no unsent edits.
    fun submit() {
        val value = state.value
        val owner = value.owner ?: return
        if (!editable() || value.receipt != null && !value.hasUnsentEdits) return
        // A retry reuses the stored pending request unchanged, so validation runs only when a new
        // request is built.
        val errors = if (value.pending == null) validateReleaseIntake(value.draft, value.options) else emptyMap()
        if (errors.isNotEmpty()) {
            change { it.copy(fieldErrors = errors) }
            return
        }
        val pending = try {
            // A new request gets two fresh ids from nextId, with the first frozen into the payload
            // along with the draft, and it records the revision it was made from. If freezing
            // throws, the submit stops with a generic Unexpected error.
            value.pending ?: run {
                val submissionId = nextId()
                IntakePendingRequest(
                    submissionId,
                    nextId(),
                    ReleaseIntakeJson.freeze(value.draft, submissionId),
                    value.revision,
                )
            }
        } catch (failure: Exception) {
            change { it.copy(submitError = AppError.Unexpected()) }
            return
        }
        val hadPending = value.pending != null
        val epoch = generation
        change {
            it.copy(
                pending = pending,
                overlay = IntakeOverlay.None,
                submitting = true,
                submitError = null,
                fieldErrors = emptyMap(),
            )
        }
        // The pending request is written to the store before anything is sent, so no request goes
        // out unless the stored draft holds it. save() would do nothing here because submitting is
        // now true.
        val durable = enqueueSave(snapshot(state.value), epoch)
        submitJob = scope.launch {
            try {
                if (!durable.await() || !current(epoch, owner)) {
                    change { it.copy(submitting = false) }
                    return@launch
                }
                val receipt = repository.submit(owner, pending)
                if (!current(epoch, owner)) return@launch
                // Assigned directly, so change's terms check doesn't run. The save() that follows
                // works again because submitting is false, and it stores the receipt with no
                // pending request.
                mutable.value = state.value.copy(
                    submitting = false,
                    pending = null,
                    receipt = receipt,
                    hasUnsentEdits = false,
                    overlay = IntakeOverlay.None,
                    submitError = null,
                )
                save()
            } catch (failure: CancellationException) {
                // After a timeout the outcome on the server is unknown, so the pending request
                // stays and a retry resends the same one.
                if (failure is TimeoutCancellationException && current(epoch, owner)) {
                    change { it.copy(submitting = false, pending = pending, submitError = AppError.Network()) }
                    return@launch
                }
                throw failure
            } catch (failure: Exception) {
                if (current(epoch, owner)) {
                    // The pending request is stored first so that a later retry can reuse it,
                    // whatever the failure was.
                    val persisted = enqueueSave(snapshot(state.value.copy(pending = pending)), epoch).await()
                    if (!current(epoch, owner)) return@launch
                    // A failure that still carries a receipt means the server accepted the
                    // submission, so it is finished like a success.
                    failure.receipt?.let {
                        mutable.value = mutable.value.copy(
                            submitting = false,
                            pending = null,
                            receipt = it,
                            hasUnsentEdits = false,
                            submitError = null,
                        )
                        save()
                        return@launch
                    }
                    val guardedFailure = failure.asIntakeError()
                    // If a first attempt's pending request couldn't be stored, the write failure
                    // is reported instead of the request's own error.
                    if (!persisted && !hadPending) {
                        change {
                            it.copy(
                                submitError = IntakeError(IntakeStorageError.WriteFailed.name),
                                submitting = false,
                            )
                        }
                    } else {
                        // On a first attempt the pending request is kept only for an Unavailable
                        // failure, such as any AppError.Network, where it is unknown whether the
                        // server stored it. Any other answer clears it from the store and from
                        // memory, so the next submit builds and validates a new request. Example:
                        // offline → Network → kept; a server validation error → cleared. A retry
                        // always keeps it.
                        if (!hadPending && failure.asIntakeError().storageFailure != IntakeStorageError.Unavailable) {
                            enqueueSave(snapshot(mutable.value.copy(pending = null)), epoch)
                        }
                        change {
                            it.copy(
                                submitError = guardedFailure,
                                submitting = false,
                                pending = if (!hadPending && guardedFailure.storageFailure != IntakeStorageError.Unavailable) {
                                    null
                                } else {
                                    pending
                                },
                            )
                        }
                    }
                    reportAuthorizationFailure(epoch, owner, guardedFailure)
                }
            }
        }
    }

    // Follows the same path as submit; with a pending request present, it resends that request
    // without validating.
    fun retrySubmit() = submit()

    fun goToReleases() {
        if (!state.value.submitting && !state.value.exiting) onGoToReleases()
    }

    // Re-checks the terms version once a submit or exit has finished.
    internal fun change(block: (ReleaseIntakeState) -> ReleaseIntakeState) {
        // wasTerminal is read before the update, so only a move from submitting or exiting to
        // neither triggers the terms check. The check can reach change again through
        // updateAgreement and applyDraft, but by then wasTerminal is false, so it doesn't loop.
        val wasTerminal = state.value.submitting || state.value.exiting
        mutable.value = block(state.value)
        if (wasTerminal && !state.value.submitting && !state.value.exiting) reconcileTermsVersion()
    }
}

/**
 * A random UUID in 8-4-4-4-12 hex form, used by default for every client id and submission id.
 */
@OptIn(ExperimentalUuidApi::class)
private fun randomIntakeId(): String = Uuid.random()
    .toHexDashString()
