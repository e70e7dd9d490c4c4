/*
 * Hosts the release-intake flow for the signed-in identity by wrapping a ReleaseIntakeComponent,
 * choosing whether it shows the start screen, the form or success, and routing exits through
 * navigate. The init collector watches component state to finish deferred opens, detect a finished
 * submission and resync the legal locale once the draft becomes readable. Submission paging and
 * receipt loading run as jobs on the shared scope. Their results are applied only if the identity,
 * and for the list also submissionRevision, still match the values captured at launch. While bind
 * has not supplied an identity, owner is null and opening, loading and exits return early.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.feature.releaseintake.IntakeOverlay
import com.garrimex.mobile.feature.releaseintake.IntakeOwner
import com.garrimex.mobile.feature.releaseintake.IntakeSubmission
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionList
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeComponent
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeDraftStore
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeRepository
import com.garrimex.mobile.feature.releaseintake.hasSavedIntakeDraft
import com.garrimex.mobile.feature.releaseintake.hasUnreadableDraft

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class IntakeHostComponent(
    private val apiOrigin: String,
    private val repository: ReleaseIntakeRepository,
    store: ReleaseIntakeDraftStore,
    private val scope: CoroutineScope,
    private val navigate: (AppDestination) -> Unit,
    private val onAuthorizationFailure: (String, Long, AppError) -> Unit = { _, _, _ -> },
) {
    // The first element builds owner through IntakeOwner.from. Both elements are passed to
    // onAuthorizationFailure.
    private var identity: Pair<String, Long>? = null
    var active = false
        private set
    // Destination held while the component asks about leaving the form. onSavedAndLeave consumes
    // it, and the collector clears it once no overlay is shown.
    private var pendingExit: AppDestination? = null
    // Null means no open is waiting. Otherwise it holds the resume flag until the draft has
    // finished loading.
    private var opening: Boolean? = null
    private var locale = "en"
    private var receiptJob: Job? = null
    private var submissionJob: Job? = null
    private var catalogActive = false
    // Bumped on a successful submit and on bind. In-flight list loads compare against it to drop
    // stale pages.
    private var submissionRevision = 0L
    private val mutableSubmissions = MutableStateFlow(IntakeSubmissionList())
    val submissions: StateFlow<IntakeSubmissionList> = mutableSubmissions.asStateFlow()
    private val mutablePresentation = MutableStateFlow(IntakePresentation.Start)
    val presentation: StateFlow<IntakePresentation> = mutablePresentation.asStateFlow()
    private val mutableReceipt = MutableStateFlow(IntakeReceiptRead())
    val receipt: StateFlow<IntakeReceiptRead> = mutableReceipt.asStateFlow()
    val component = ReleaseIntakeComponent(
        repository = repository,
        store = store,
        scope = scope,
        onSavedAndLeave = { finishExit(pendingExit ?: AppDestination.Catalog) },
        onGoToReleases = { finishExit(AppDestination.Catalog) },
        onAuthorizationFailure = { expected, error ->
            identity?.takeIf { owner == expected }?.let { authorizationFailed(it, error) }
        },
    )

    init {
        scope.launch {
            var previous = component.state.value
            component.state.collect { state ->
                if (state.overlay == IntakeOverlay.None && !state.exiting) pendingExit = null
                // A submission has finished cleanly when submitting goes from true to false with a
                // receipt and no pending entry or error. The revision bump makes the catalog
                // reload.
                if (active && previous.submitting && !state.submitting && state.receipt != null && state.pending == null && state.submitError == null) {
                    submissionRevision++
                    mutablePresentation.value = IntakePresentation.Success
                }
                // Finishes an open that was deferred because the draft was still loading when open
                // was called.
                if (!state.draftLoading && opening != null && state.owner != null) completeOpen()
                // An unreadable draft cannot stay on the start screen, so the form is forced.
                if (active && mutablePresentation.value == IntakePresentation.Start && !state.draftLoading && state.hasUnreadableDraft) {
                    mutablePresentation.value = IntakePresentation.Form
                }
                // Pushes the locale once the draft has loaded or stopped being unreadable, since
                // earlier syncs may have been skipped.
                if (active && !state.draftLoading && !state.hasUnreadableDraft && (previous.draftLoading || previous.hasUnreadableDraft)) syncLanguage(locale)
                previous = state
            }
        }
    }

    fun enterCatalog() {
        // Entering twice must not start a second refresh.
        if (catalogActive) return
        catalogActive = true
        refreshSubmissions()
    }

    fun leaveCatalog() {
        catalogActive = false
    }

    fun refreshSubmissions() = loadSubmissions(more = false)

    fun loadMoreSubmissions() = loadSubmissions(more = true)

    // Repeats whichever kind of load failed, page one or the next page.
    fun retrySubmissions() = loadSubmissions(more = mutableSubmissions.value.failedLoadingMore)

    private fun loadSubmissions(more: Boolean) {
        val selectedOwner = owner ?: return
        val selectedIdentity = identity ?: return
        // A call made while a load runs is dropped, not queued.
        if (submissionJob?.isActive == true) return
        val current = mutableSubmissions.value
        // Paging needs both a next page and a cursor.
        if (more && (!current.hasNextPage || current.nextCursor == null)) return
        val cursor = current.nextCursor.takeIf { more }
        val revision = submissionRevision
        mutableSubmissions.value = current.copy(
            loading = !more,
            loadingMore = more,
            error = null,
            failedLoadingMore = false,
        )
        submissionJob = scope.launch {
            try {
                val page = repository.submissions(selectedOwner, cursor)
                if (identity == selectedIdentity && submissionRevision == revision) {
                    mutableSubmissions.value = IntakeSubmissionList(
                        items = ((if (more) current.items else emptyList()) + page.items)
                            .distinctBy(IntakeSubmission::publicId),
                        loaded = true,
                        hasNextPage = page.hasNextPage && page.nextCursor != null,
                        nextCursor = page.nextCursor,
                    )
                }
            } catch (error: CancellationException) {
                // Rethrows if this job itself was cancelled. Otherwise the cancellation came from
                // the repository call and is shown as a network error.
                currentCoroutineContext().ensureActive()
                if (identity == selectedIdentity && submissionRevision == revision) {
                    mutableSubmissions.value = current.copy(
                        loading = false,
                        loadingMore = false,
                        error = AppError.Network(),
                        failedLoadingMore = more,
                    )
                }
            } catch (error: Exception) {
                if (identity == selectedIdentity && submissionRevision == revision) {
                    val appError = (error as? ApiFailure)?.error ?: AppError.Unexpected()
                    mutableSubmissions.value = current.copy(
                        loading = false,
                        loadingMore = false,
                        error = appError,
                        failedLoadingMore = more,
                    )
                    // Failures are still reported upward when the error is SessionExpired or
                    // TermsRequired.
                    authorizationFailed(selectedIdentity, appError)
                }
            } finally {
                // After bind, the job slot belongs to the new identity and is left alone. If the
                // revision changed during the load, the visible catalog reloads.
                if (identity == selectedIdentity) {
                    submissionJob = null
                    if (submissionRevision != revision && catalogActive) refreshSubmissions()
                }
            }
        }
    }

    val owner: IntakeOwner?
        get() = identity?.first?.let { IntakeOwner.from(apiOrigin, it) }

    fun bind(identity: Pair<String, Long>?) {
        // Rebinding the same identity is a no-op. Otherwise every piece of per-identity state is
        // reset.
        if (this.identity == identity) return
        this.identity = identity
        pendingExit = null
        opening = null
        active = false
        receiptJob?.cancel()
        mutableReceipt.value = IntakeReceiptRead()
        submissionJob?.cancel()
        submissionJob = null
        catalogActive = false
        // Invalidates any list load still in flight for the previous identity.
        submissionRevision++
        mutableSubmissions.value = IntakeSubmissionList()
        mutablePresentation.value = IntakePresentation.Start
        // The old session is retired before the new owner is bound.
        component.retire()
        component.bindOwner(owner)
    }

    fun open(resume: Boolean = false, language: String = locale) {
        // Ignored without an owner or while the component is submitting or exiting.
        if (owner == null || component.state.value.submitting || component.state.value.exiting) return
        locale = language
        pendingExit = null
        opening = resume
        // If the draft is still loading, the init collector calls completeOpen later.
        if (!component.state.value.draftLoading) completeOpen()
    }

    private fun completeOpen() {
        val resume = opening ?: return
        opening = null
        val state = component.state.value
        // A completed submission with nothing new is reset, and the user lands on the start
        // screen.
        if (state.receipt != null && !state.hasUnsentEdits && state.pending == null) {
            component.resetCompletedForNewEntry { enter(false) }
            return
        }
        // Opens on the form for an unreadable draft, or when resuming and a saved draft exists.
        enter(state.hasUnreadableDraft || (resume && state.hasSavedIntakeDraft))
    }

    private fun enter(form: Boolean) {
        active = true
        mutablePresentation.value = if (form) IntakePresentation.Form else IntakePresentation.Start
        if (form) component.continueDraft()
        syncLanguage(locale)
        navigate(AppDestination.NewRelease)
    }

    // Marks the intake active again without navigating or touching the draft.
    fun restoreEntry() {
        active = true
        mutablePresentation.value = if (component.state.value.hasUnreadableDraft) IntakePresentation.Form else IntakePresentation.Start
    }

    fun start() {
        val state = component.state.value
        // Starting is refused while busy or when draft storage reported an error.
        if (state.submitting || state.exiting || state.draftLoading || state.storageError != null) return
        component.continueDraft()
        mutablePresentation.value = IntakePresentation.Form
    }

    fun syncLanguage(language: String) {
        // Only "my" is kept; any other language, such as "fr", becomes "en".
        locale = if (language == "my") "my" else "en"
        // The legal locale is pushed only while active or when a saved draft exists.
        if (active || component.state.value.hasSavedIntakeDraft) component.syncLegalLocale(locale)
    }

    fun close() = requestExit(AppDestination.Catalog)

    fun back() {
        val state = component.state.value
        if (state.submitting || state.exiting) return
        // Leaves from the start or success screen, or with an unreadable draft. Otherwise the
        // component steps back within the form.
        if (state.hasUnreadableDraft || mutablePresentation.value == IntakePresentation.Start || mutablePresentation.value == IntakePresentation.Success) close() else component.back()
    }

    fun requestExit(destination: AppDestination) {
        val state = component.state.value
        if (!active || state.submitting || state.exiting) return
        // Outside the form the exit is immediate. On the form the component decides, and the exit
        // completes through onSavedAndLeave.
        if (mutablePresentation.value != IntakePresentation.Form) finishExit(destination)
        else {
            pendingExit = destination
            component.requestLeave()
        }
    }

    private fun finishExit(destination: AppDestination) {
        // Without an owner, no exit happens and the intake stays active.
        if (owner == null) return
        active = false
        pendingExit = null
        navigate(destination)
    }

    fun openCatalogFromReceipt() = finishExit(AppDestination.Catalog)

    fun openReceipt(id: String) {
        val destination = AppDestination.IntakeReceipt(id)
        // When the intake is not active, the receipt opens directly with no leave check.
        if (active) requestExit(destination) else navigate(destination)
    }

    private fun authorizationFailed(identity: Pair<String, Long>, error: AppError) {
        // Only session expiry or required terms are reported, and only for the identity still
        // bound.
        if (this.identity == identity && error in setOf(AppError.SessionExpired, AppError.TermsRequired)) {
            onAuthorizationFailure(identity.first, identity.second, error)
        }
    }

    fun refreshReceipt() {
        // Does nothing until a receipt id has been requested.
        mutableReceipt.value.id?.let(::refreshReceipt)
    }

    fun refreshReceipt(id: String) {
        val selectedOwner = owner ?: return
        val selectedIdentity = identity
        // Cancels the earlier request so only the latest id can write. That cancellation is
        // rethrown and leaves the new loading state untouched.
        receiptJob?.cancel()
        mutableReceipt.value = IntakeReceiptRead(id = id, loading = true)
        receiptJob = scope.launch {
            try {
                val receipt = repository.receipt(selectedOwner, id)
                if (identity == selectedIdentity) mutableReceipt.value = IntakeReceiptRead(id = id, receipt = receipt)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (identity == selectedIdentity) {
                    val appError = (error as? ApiFailure)?.error ?: AppError.Unexpected()
                    mutableReceipt.value = IntakeReceiptRead(id = id, error = appError)
                    selectedIdentity?.let { authorizationFailed(it, appError) }
                }
            }
        }
    }
}
