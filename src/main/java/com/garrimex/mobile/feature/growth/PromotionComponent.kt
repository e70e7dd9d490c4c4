/*
 * Holds the state of a promotion library, its per-item details, style edits and reports, and keeps
 * it in one StateFlow. Every public action is queued as a closure on an unlimited channel, and a
 * single coroutine on the given scope runs those closures one by one, so state writes never
 * interleave. Network calls run in separate launched jobs that post their result back as a new
 * queued command. That command checks the epoch, and for library loads also a request counter and
 * the filters, against a snapshot taken at launch. Results from a replaced owner or a superseded
 * request are dropped that way.
 */
package com.garrimex.mobile.feature.growth

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The fetch and save lambdas are the only network boundary. By default saveStyle calls the service
 * locator's repository and onAuthorizationFailure does nothing.
 */
@OptIn(ExperimentalTime::class, ExperimentalUuidApi::class)
class PromotionComponent(
    private val scope: CoroutineScope,
    internal val fetchLibrary: suspend (PromotionFilters) -> PromotionLibrary,
    internal val fetchDetail: suspend (String) -> PromotionDetail,
    internal val fetchReport: suspend (String, String, String) -> PromotionReport,
    private val onAuthorizationFailure: (String, Long, AppError) -> Unit = { _, _, _ -> },
    internal val saveStyle: suspend (String, PromotionStylePatch, String) -> PromotionStyleResult = { id, patch, key ->
        ServiceLocator.repository.updatePromotionStyle(id, patch, key)
    },
    private val newStyleKey: () -> String = { Uuid.random().toString() },
) {
    // Within this class it is only written from queued commands or from helpers those commands
    // call, which is what keeps read-modify-write steps such as copy() consistent.
    internal val mutable = MutableStateFlow(PromotionState())
    val state: StateFlow<PromotionState> = mutable.asStateFlow()
    // Tracks in-flight request coroutines so bindOwner can cancel all of them when the owner
    // changes.
    private val jobs = mutableSetOf<Job>()
    // Unlimited capacity means trySend never drops a command for lack of room.
    private val commands = Channel<() -> Unit>(Channel.UNLIMITED)

    init {
        // Commands run one at a time, in the order they were sent.
        scope.launch {
            // Each command finishes before the next starts. Commands that launch requests return
            // at once, and their results arrive later as separate commands.
            for (command in commands) {
                command()
            }
        }
    }

    // Callers return before the command runs. Any send made inside a command is queued behind it,
    // not run inline.
    internal fun send(command: () -> Unit) {
        commands.trySend(command)
    }

    fun bindOwner(owner: String?, generation: Long = 0) = send {
        // Re-binding the same owner and generation keeps all loaded data.
        if (mutable.value.owner == owner && mutable.value.generation == generation) return@send
        jobs.forEach { it.cancel() }
        jobs.clear()
        // A fresh state with a higher epoch makes every epoch check fail for results already
        // queued from the old owner. For example, a detail fetched at epoch 3 that lands after a
        // rebind to epoch 4 is ignored.
        mutable.value = PromotionState(owner = owner, epoch = mutable.value.epoch + 1, generation = generation)
    }

    fun queryChanged(query: String) = send {
        val current = mutable.value
        // Bumping request invalidates any in-flight library response through sameLibraryRequest.
        // Bumping listRevision makes scroll reports for the old list stale. libraryLoading is
        // reset so the loadLibrary queued next passes its guard.
        mutable.value = current.copy(
            filters = current.filters.copy(query = query, page = 1),
            library = null,
            libraryLoading = false,
            libraryError = null,
            failedPage = null,
            failedWindowEnd = null,
            pendingLibraryPage = null,
            queryRevision = current.queryRevision + 1,
            request = current.request + 1,
            listIndex = 0,
            listOffset = 0,
            listRevision = current.listRevision + 1,
        )
        // With library cleared, this queued call always takes the page-1 path.
        loadLibrary(refresh = false)
    }

    // Default arguments are read when scrollTo is called, not when the command runs. If
    // queryChanged moves listRevision from 5 to 6 in between, this update is dropped.
    fun scrollTo(index: Int, offset: Int, revision: Long = state.value.listRevision, owner: String? = state.value.owner) = send {
        val current = mutable.value
        if (current.listRevision == revision && current.owner == owner) {
            mutable.value = current.copy(listIndex = index, listOffset = offset)
        }
    }

    fun detailScrollTo(id: String, value: Int) = send {
        mutable.value = mutable.value.copy(detailScroll = mutable.value.detailScroll + (id to value))
    }

    fun selectClicks(value: Boolean) = send { mutable.value = mutable.value.copy(clicks = value) }

    fun loadLibrary(refresh: Boolean = false) = send {
        val current = mutable.value
        // True if any cover of any loaded item is expired or has an unreadable expiry. That forces
        // a reload even without refresh.
        val expired = current.library?.items?.any { summary -> summary.destinationCovers.any(::expiredArtwork) } == true
        // Does nothing without an owner, while a library load is running, or when a cached,
        // unexpired list exists and no refresh was asked for.
        if (current.owner == null || current.libraryLoading || !refresh && !expired && current.library != null) return@send
        // The first load fetches page 1. Later loads refetch every page up to the failed window
        // end, or up to the current page: with three pages shown, pages 1 to 3 are fetched again.
        if (current.library == null) requestPage(current.filters.copy(page = 1))
        else requestWindow(current.filters, current.failedWindowEnd ?: current.library.page.currentPage)
    }

    fun loadMore() = send {
        val current = mutable.value
        val page = current.library?.page
        // Blocked while a window refresh has failed, so no page is appended to a list whose
        // earlier pages could not be refreshed.
        if (current.owner == null || current.libraryLoading || current.failedWindowEnd != null || page == null || !page.hasNextPage) return@send
        requestPage(current.filters.copy(page = page.currentPage + 1))
    }

    fun retryLibrary() = send {
        val current = mutable.value
        if (current.owner == null || current.libraryLoading) return@send
        val throughPage = current.failedWindowEnd
        // A failed window takes precedence over a failed single page. With neither recorded, page
        // 1 is retried.
        if (throughPage != null) requestWindow(current.filters, throughPage)
        else requestPage(current.filters.copy(page = current.failedPage ?: 1))
    }

    // Reloads every page up to throughPage and keeps the list position on the same item when possible.
    private fun requestWindow(filters: PromotionFilters, throughPage: Int) {
        // This snapshot, with its new request number, is what the response is later compared
        // against.
        val origin = mutable.value.copy(
            libraryLoading = true,
            libraryError = null,
            pendingLibraryPage = null,
            request = mutable.value.request + 1,
        )
        mutable.value = origin
        // Finished jobs are pruned before the new one is added, so the set holds only live
        // requests.
        jobs.removeAll { !it.isActive }
        jobs += scope.launch {
            val result = attempt(origin) {
                // Pages are fetched one after another. Any failure makes the whole window fail in
                // attempt.
                val pages = (1..throughPage).map { page ->
                    fetchLibrary(filters.copy(page = page))
                }
                // The last page supplies the pagination data. Duplicates across pages keep their
                // first occurrence.
                pages.last().copy(items = pages.flatMap { it.items }.distinctBy { it.id })
            }
            send {
                val current = mutable.value
                // Dropped if the owner was rebound, a newer library request started, or the
                // filters changed.
                if (!sameLibraryRequest(current, origin)) return@send
                val library = result.getOrNull()
                if (library != null) {
                    // The list position follows the item, not the index. If item "x" was at index
                    // 12 and is now at 10, listIndex becomes 10 and the offset is kept. If the
                    // item is gone, the old index is clamped into the new list (0 when empty) and
                    // the offset resets.
                    val selected = current.library?.items?.getOrNull(current.listIndex)?.id
                    val restoredIndex = library.items.indexOfFirst { it.id == selected }
                    mutable.value = current.copy(
                        library = library,
                        libraryLoading = false,
                        libraryError = null,
                        failedPage = null,
                        failedWindowEnd = null,
                        serviceCount = if (filters.query.isBlank()) library.page.totalCount else current.serviceCount,
                        listIndex = if (restoredIndex >= 0) restoredIndex else current.listIndex
                            .coerceAtMost((library.items.size - 1).coerceAtLeast(0)),
                        listOffset = if (restoredIndex >= 0) current.listOffset else 0,
                        listRevision = current.listRevision + 1,
                    )
                } else {
                    // The existing list stays visible. Recording throughPage makes retry and
                    // reload repeat the same window and keeps loadMore blocked.
                    mutable.value = current.copy(
                        libraryLoading = false,
                        libraryError = "Muziclinks could not be refreshed. Retry.",
                        failedPage = null,
                        failedWindowEnd = throughPage,
                    )
                }
            }
        }
    }

    internal fun sameLibraryRequest(current: PromotionState, origin: PromotionState) =
        current.epoch == origin.epoch && current.request == origin.request && current.filters == origin.filters

    // pendingLibraryPage exposes which page is in flight. It is cleared on both outcomes.
    private fun requestPage(filters: PromotionFilters) {
        val origin = mutable.value.copy(
            libraryLoading = true,
            libraryError = null,
            pendingLibraryPage = filters.page,
            request = mutable.value.request + 1,
        )
        mutable.value = origin
        jobs.removeAll { !it.isActive }
        jobs += scope.launch {
            val result = attempt(origin) { fetchLibrary(filters) }
            send {
                val current = mutable.value
                if (!sameLibraryRequest(current, origin)) return@send
                val page = result.getOrNull()
                mutable.value = if (page == null) {
                    current.copy(
                        libraryLoading = false,
                        libraryError = "Muziclinks could not be loaded. Retry.",
                        failedPage = filters.page,
                        pendingLibraryPage = null,
                    )
                } else {
                    // Page 1 replaces the list, while later pages are appended. Appending keeps
                    // existing items at their indices, so listRevision is not bumped here.
                    val updated = if (filters.page == 1) {
                        page
                    } else {
                        // A page above 1 comes only from loadMore, or from retrying such a page.
                        // The resets that clear library also clear failedPage.
                        val merged = (current.library!!.items + page.items).distinctBy { it.id }
                        page.copy(items = merged)
                    }
                    current.copy(
                        libraryLoading = false,
                        libraryError = null,
                        failedPage = null,
                        pendingLibraryPage = null,
                        library = updated,
                        serviceCount = if (filters.query.isBlank()) page.page.totalCount else current.serviceCount,
                    )
                }
            }
        }
    }

    fun loadDetail(id: String, refresh: Boolean = false) = send {
        val current = mutable.value
        val expired = current.details[id]?.hero?.let(::expiredArtwork) == true
        // Loading is skipped without an owner, while the item's style editor is blocked, while the
        // detail is already loading, or when it is cached with an unexpired hero and no refresh
        // was asked for.
        if (current.owner == null || current.styleEditors[id]?.blocked == true || id in current.detailLoading || !refresh && !expired && id in current.details) return@send
        mutable.value = current.copy(
            detailLoading = current.detailLoading + id,
            detailErrors = current.detailErrors - id,
        )
        jobs.removeAll { !it.isActive }
        jobs += scope.launch {
            val result = attempt(current) { fetchDetail(id) }
            send {
                val latest = mutable.value
                // Only the epoch is checked. detailLoading already keeps a second fetch of the
                // same id from starting.
                if (latest.epoch != current.epoch) return@send
                val detail = result.getOrNull()
                mutable.value = if (detail != null) {
                    latest.copy(detailLoading = latest.detailLoading - id, details = latest.details + (id to detail))
                } else {
                    latest.copy(detailLoading = latest.detailLoading - id, detailErrors = latest.detailErrors + id)
                }
            }
        }
    }

    // Ids without an entry read as a default editor. setEditor writes unconditionally, so callers
    // do their own checks.
    internal fun editor(id: String) = mutable.value.styleEditors[id] ?: PromotionStyleEditorState()

    internal fun setEditor(id: String, value: PromotionStyleEditorState) {
        mutable.value = mutable.value.copy(styleEditors = mutable.value.styleEditors + (id to value))
    }

    // Editing needs an owner and a loaded detail that allows style edits and carries a style.
    private fun editable(id: String) = mutable.value.owner != null &&
        mutable.value.details[id]?.canEditStyle == true &&
        mutable.value.details[id]?.style != null

    fun openCustomColor(id: String) = send {
        if (!editable(id) || editor(id).blocked) return@send
        setEditor(
            id,
            editor(id).copy(
                pickerOpen = true,
                draftHex = mutable.value.details[id]?.style?.backgroundColor ?: PromotionFallbackPalette[1],
                error = null,
            ),
        )
    }

    fun editCustomColor(id: String, value: String) = send {
        if (editor(id).pickerOpen && !editor(id).blocked) {
            setEditor(id, editor(id).copy(draftHex = value, error = null))
        }
    }

    fun cancelCustomColor(id: String) = send {
        // Closing the picker clears its error unless the editor is blocked, in which case the
        // error stays visible.
        setEditor(id, editor(id).copy(pickerOpen = false, error = editor(id).error.takeIf { editor(id).blocked }))
    }

    fun selectTheme(id: String, theme: String) = send {
        // Only these two themes are accepted, and picking the current theme sends nothing.
        if (theme !in setOf("black", "white") || mutable.value.details[id]?.style?.theme == theme) return@send
        beginStyle(id, PromotionStylePatch(theme = theme))
    }

    fun selectDefaultBackground(id: String) = send {
        if (mutable.value.details[id]?.style?.background == "default") return@send
        beginStyle(id, PromotionStylePatch(background = "default"))
    }

    fun saveCustomColor(id: String) = send {
        if (!editor(id).pickerOpen) return@send
        val color = normalizedPromotionHex(editor(id).draftHex)
        // An invalid draft keeps the picker open with an inline error and sends nothing.
        if (color == null) {
            setEditor(id, editor(id).copy(error = "Enter a color as #RRGGBB."))
            return@send
        }
        beginStyle(id, PromotionStylePatch(background = "custom", backgroundColor = color))
    }

    private fun beginStyle(id: String, patch: PromotionStylePatch) {
        if (!editable(id) || editor(id).blocked) return
        // Each new change gets a fresh key from newStyleKey. retryStyle and reconcileStyle resend
        // the stored operation with its original key.
        val operation = PromotionStyleOperation(patch, newStyleKey())
        setEditor(id, editor(id).copy(operation = operation, error = null))
        performStyle(id, operation)
    }

    fun retryStyle(id: String) = send {
        val operation = editor(id).operation ?: return@send
        // Ignored while a save for this item is still running.
        if (!editor(id).saving) performStyle(id, operation)
    }

    // Resends the stored operation, but its result only clears saving and sets or clears the
    // error. The operation stays stored, and details are left unchanged.
    fun reconcileStyle(id: String) = send {
        val operation = editor(id).operation ?: return@send
        if (editor(id).saving) return@send
        val origin = mutable.value
        setEditor(id, editor(id).copy(saving = true))
        jobs += scope.launch {
            val result = attempt(origin) { saveStyle(id, operation.patch, operation.key) }
            send {
                if (mutable.value.epoch == origin.epoch) {
                    setEditor(
                        id,
                        editor(id).copy(
                            saving = false,
                            error = if (result.getOrNull() == null) "Save is not confirmed. Retry the same change." else null,
                        ),
                    )
                }
            }
        }
    }

    private fun performStyle(id: String, operation: PromotionStyleOperation) {
        val origin = mutable.value
        setEditor(id, editor(id).copy(saving = true, error = null))
        jobs += scope.launch {
            val result = attempt(origin) { saveStyle(id, operation.patch, operation.key) }
            send {
                if (mutable.value.epoch != origin.epoch) return@send
                // A newer change replaced this operation, so its late result must not overwrite
                // the newer one.
                if (editor(id).operation != operation) return@send
                val value = result.getOrNull()
                if (value != null) {
                    val current = mutable.value.details[id] ?: return@send
                    mutable.value = mutable.value.copy(
                        details = mutable.value.details + (
                            id to current.copy(
                                style = value.style,
                                canEditStyle = value.canEditStyle,
                            )
                        ),
                        styleRevision = mutable.value.styleRevision + 1,
                    )
                    // Resetting the editor closes the picker and drops the finished operation.
                    setEditor(id, PromotionStyleEditorState())
                } else {
                    val failure = (result.exceptionOrNull() as? ApiFailure)?.error
                    // These four errors drop the operation, so retryStyle has nothing to resend.
                    // Any other failure, including non-API errors, keeps it for a retry with the
                    // same key.
                    val terminal = failure is AppError.Validation || failure is AppError.PermissionDenied ||
                        failure is AppError.NotFound || failure is AppError.Conflict
                    val message = when (failure) {
                        is AppError.Validation -> failure.message
                        is AppError.PermissionDenied, is AppError.NotFound, is AppError.Conflict ->
                            "This change was rejected. Refresh the link and try again."
                        else -> "Save is not confirmed. Retry the same change."
                    }
                    setEditor(
                        id,
                        editor(id).copy(
                            saving = false,
                            operation = if (terminal) null else operation,
                            error = message,
                        ),
                    )
                }
            }
        }
    }

    fun selectRange(id: String, range: ReportRange) = send {
        mutable.value = mutable.value.copy(ranges = mutable.value.ranges + (id to range))
        // Queued behind this command, so it reads the range just stored.
        loadReport(id)
    }

    fun loadReport(id: String, refresh: Boolean = false) = send {
        val current = mutable.value
        // Reports are cached per id and range. A default range is stored back, so later calls for
        // the same id reuse that exact range.
        val range = current.ranges[id] ?: ReportRange.recent()
        val key = ReportKey(id, range)
        if (current.owner == null || key in current.reportLoading || !refresh && key in current.reports) return@send
        mutable.value = current.copy(
            ranges = current.ranges + (id to range),
            reportLoading = current.reportLoading + key,
            reportErrors = current.reportErrors - key,
        )
        jobs.removeAll { !it.isActive }
        jobs += scope.launch {
            // The request snapshot is taken before reportLoading was updated. Only its epoch and
            // owner are used.
            val result = attempt(current) { fetchReport(id, range.from, range.to) }
            send {
                val latest = mutable.value
                if (latest.epoch != current.epoch) return@send
                val report = result.getOrNull()
                mutable.value = if (report == null) {
                    latest.copy(
                        reportLoading = latest.reportLoading - key,
                        reportErrors = latest.reportErrors + key,
                    )
                } else {
                    latest.copy(
                        reportLoading = latest.reportLoading - key,
                        reports = latest.reports + (key to report),
                    )
                }
            }
        }
    }

    // Runs a request; session and terms failures are reported once the owner is still the same.
    internal suspend fun <T> attempt(origin: PromotionState, block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (error: CancellationException) {
        // Rethrowing lets a job cancelled by bindOwner end without posting any result.
        throw error
    } catch (error: Throwable) {
        val app = (error as? ApiFailure)?.error
        // The callback is queued, and it fires only if the owner captured at request start is
        // non-null and no rebind happened since. The failure is still returned, so the caller
        // records its own error.
        if (app == AppError.SessionExpired || app == AppError.TermsRequired) {
            val owner = origin.owner
            val generation = origin.generation
            send {
                if (mutable.value.epoch == origin.epoch && owner != null) {
                    onAuthorizationFailure(owner, generation, app)
                }
            }
        }
        Result.failure(error)
    }

    private fun expiredArtwork(cover: RemoteArtwork) = runCatching {
        // A missing or unparsable expiry counts as expired, and so does an expiry equal to the
        // current instant.
        Instant.parse(cover.expiresAt) <= Clock.System.now()
    }.getOrDefault(true)
}
