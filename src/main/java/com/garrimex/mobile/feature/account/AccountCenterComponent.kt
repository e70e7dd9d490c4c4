package com.garrimex.mobile.feature.account

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError

import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the account center screen state in one StateFlow and runs each load or change as a
 * coroutine in the given scope; work started through owned is tied to the owner bound by
 * bindOwner, and SessionExpired or TermsRequired API failures go to onAuthorizationFailure instead
 * of changing the state.
 */
class AccountCenterComponent(
  private val scope: CoroutineScope,
  private val operations: AccountCenterOperations,
  private val onAuthorizationFailure: (String, Long, AppError) -> Unit = { _, _, _ -> },
) {
  private val mutable = MutableStateFlow(AccountCenterState())
  val state: StateFlow<AccountCenterState> = mutable.asStateFlow()

  private var owner: String? = null
  // The generation comes from the caller and is passed back to onAuthorizationFailure, while epoch
  // goes up on every rebind so a running job can tell that its owner is gone.
  private var generation = 0L
  private var epoch = 0L
  private val jobs = mutableSetOf<Job>()
  // The legal job is kept apart from jobs because openLegal and closeLegal cancel and replace it
  // on their own.
  private var legalJob: Job? = null
  // The last locale asked for, reduced to "my" or "en", so a support load that is already running
  // can notice a newer request.
  private var desiredLocale = "en"

  // Calling again with the same id and generation does nothing; otherwise the epoch goes up, every
  // job is cancelled and the state is reset, so late failure or finish updates see a changed epoch
  // and are dropped.
  fun bindOwner(id: String?, generation: Long = 0) {
    if (owner == id && this.generation == generation) return
    owner = id
    this.generation = generation
    epoch += 1
    jobs.forEach(Job::cancel)
    jobs.clear()
    legalJob?.cancel()
    mutable.value = AccountCenterState()
  }

  fun password(value: String) = mutable.update { it.copy(password = value, failed = false) }

  fun openPassword() = mutable.update { it.copy(securityPage = SecurityPage.Password) }

  fun openGoogle() = mutable.update { it.copy(securityPage = SecurityPage.Google) }

  fun leaveSecurity() = mutable.update { it.copy(securityPage = SecurityPage.Hub, password = "") }

  fun openSession(id: String) {
    if (owner == null) return
    mutable.update {
      it.copy(
        securityPage = SecurityPage.Session(id),
        sessionDetail = null,
        loadingSession = true,
        sessionFailed = false,
      )
    }
    owned(
      onFailure = {
        if (it.securityPage == SecurityPage.Session(id)) {
          it.copy(loadingSession = false, sessionFailed = true)
        } else {
          it
        }
      },
    ) {
      val value = operations.session(id)
      // If bindOwner cancelled the job while the call was returning, this throws so the result of
      // the previous owner is never written.
      coroutineContext.ensureActive()
      // The result is kept only if the user is still on this session, so an answer for a session
      // they left is dropped.
      mutable.update { current ->
        if (current.securityPage == SecurityPage.Session(id)) current.copy(loadingSession = false, sessionDetail = value) else current
      }
    }
  }

  // Returns whether the back press was used; while busy it returns true but stays on the page, so
  // the running change is not left behind.
  fun securityBack(): Boolean {
    if (state.value.securityPage == SecurityPage.Hub) return false
    if (state.value.busy) return true
    mutable.update { it.copy(securityPage = SecurityPage.Hub, password = "") }
    return true
  }

  fun clearPassword() = password("")

  /** Opens the detail of one session from the history. */
  fun openSecurityDetail(id: String) = openSession(id)

  /** Leaves a session detail for the security hub; ignored while an operation is running. */
  fun closeSecurityDetail() {
    securityBack()
  }

  /** Leaves the password or Google form for the security hub; ignored while an operation is running. */
  fun leaveSecurityForm() {
    securityBack()
  }

  /** Loads the security overview again after a failed load. */
  fun retrySecurity() = loadSecurity(refresh = true)

  // Toggles the question: the same id collapses it to null, any other id expands that one instead.
  fun question(id: String) = mutable.update {
    it.copy(expandedQuestion = id.takeIf { value -> value != it.expandedQuestion })
  }

  fun loadSecurity(refresh: Boolean = false) {
    // The loading flag stops a second load from starting; refresh only skips the already-loaded
    // check.
    if (owner == null || state.value.loadingSecurity) return
    if (state.value.securityLoaded && !refresh) return
    mutable.update { it.copy(loadingSecurity = true, failed = false) }
    owned(
      onFailure = { it.copy(loadingSecurity = false, failed = true) },
    ) {
      val google = operations.google()
      coroutineContext.ensureActive()
      // Both calls run one after the other, and a failure in either applies onFailure; page 1
      // replaces the whole session list.
      val history = operations.history(1)
      coroutineContext.ensureActive()
      mutable.update {
        it.copy(
          loadingSecurity = false,
          securityLoaded = true,
          google = google,
          sessions = history.items,
          historyPage = history.page,
          hasMoreSessions = history.hasNext,
          passwordChangedAt = history.passwordChangedAt,
        )
      }
    }
  }

  fun moreSessions() {
    if (
      owner == null ||
      !state.value.hasMoreSessions ||
      state.value.loadingSecurity
    ) return
    // The shared loadingSecurity flag keeps paging from overlapping a full load.
    mutable.update { it.copy(loadingSecurity = true, appendingSessions = true, failed = false) }
    owned(
      onFailure = { it.copy(loadingSecurity = false, appendingSessions = false, failed = true) },
      onFinished = { it.copy(loadingSecurity = false, appendingSessions = false) },
    ) {
      // The page is read when the job runs, so historyPage 2 requests page 3.
      val next = state.value.historyPage + 1
      val history = operations.history(next)
      coroutineContext.ensureActive()
      mutable.update {
        it.copy(
          sessions = (it.sessions + history.items).distinctBy(SessionRecord::id),
          historyPage = history.page,
          hasMoreSessions = history.hasNext,
          loadingSecurity = false,
          appendingSessions = false,
        )
      }
    }
  }

  fun changeGoogle(
    enabled: Boolean,
    disconnect: Boolean,
    onSignedOut: () -> Unit = {},
  ) = googleChange(onSignedOut) { operations.changeGoogle(enabled, disconnect, state.value.password) }

  fun connectGoogle() = googleChange { operations.connectGoogle() }

  private fun googleChange(onSignedOut: () -> Unit = {}, call: suspend () -> GoogleSettings?) {
    // Only one Google change can run at a time; the password is cleared whether the call succeeds
    // or fails.
    if (owner == null || state.value.busy) return
    mutable.update { it.copy(busy = true, failed = false) }
    owned(
      onFailure = { it.copy(busy = false, password = "", failed = true) },
    ) {
      val value = call()
      coroutineContext.ensureActive()
      mutable.update {
        it.copy(
          busy = false,
          password = "",
          google = value ?: it.google,
          signedOut = value != null && value.signedOut,
        )
      }
      if (value?.signedOut == true) onSignedOut()
    }
  }

  fun loadSupport(locale: String, retry: Boolean = false) {
    // Any locale other than "my" becomes "en"; desiredLocale is updated even when the load below
    // is skipped.
    desiredLocale = if (locale == "my") "my" else "en"
    if (owner == null || state.value.loadingSupport) return
    val current = state.value.support
    // For example, with "en" content loaded, loadSupport("fr") maps to "en" and returns without a
    // request unless retry is set.
    if (current?.locale == desiredLocale && !retry) return
    val requested = desiredLocale
    mutable.update { it.copy(loadingSupport = true, supportFailed = false) }
    owned(onFailure = { it.copy(loadingSupport = false, supportFailed = true) }) {
      val content = operations.support(requested)
      coroutineContext.ensureActive()
      mutable.update { it.copy(loadingSupport = false, support = content) }
      // The locale may have changed while this request was running.
      if (requested != desiredLocale) loadSupport(desiredLocale)
    }
  }

  // Legal documents are not tied to an owner and do not use owned; a new request cancels the
  // previous one.
  fun openLegal(kind: LegalKind) {
    legalJob?.cancel()
    mutable.update {
      it.copy(
        legalKind = kind,
        legal = it.legal?.takeIf { _ -> it.legalKind == kind },
        legalLoading = true,
        legalFailed = false,
      )
    }
    legalJob = scope.launch {
      try {
        val document = operations.legal(kind)
        ensureActive()
        mutable.update {
          // A result for a kind the user has since left is ignored.
          if (it.legalKind == kind) it.copy(legalLoading = false, legal = document) else it
        }
      } catch (error: CancellationException) {
        // Cancellation is rethrown so it is not shown as a load failure.
        throw error
      } catch (_: Exception) {
        mutable.update {
          if (it.legalKind == kind) it.copy(legalLoading = false, legalFailed = true) else it
        }
      }
    }
  }

  fun openLegalHub() {
    closeLegal()
    mutable.update { it.copy(legalHubOpen = true) }
  }

  fun leaveLegal() {
    closeLegal()
    mutable.update { it.copy(legalHubOpen = false) }
  }

  // Returns whether back was used: with a document open it closes only the document, otherwise it
  // closes the hub.
  fun legalBack(): Boolean =
    if (!state.value.legalHubOpen) {
      false
    } else {
      if (state.value.legalKind != null) {
        closeLegal()
      } else {
        mutable.update { it.copy(legalHubOpen = false) }
      }
      true
    }

  fun closeLegal() {
    legalJob?.cancel()
    mutable.update {
      it.copy(
        legalKind = null,
        legal = null,
        legalLoading = false,
        legalFailed = false,
      )
    }
  }

  // Runs [call] for the current owner; failure and finish updates are skipped once the owner has changed.
  private fun owned(
    onFailure: (AccountCenterState) -> AccountCenterState,
    onFinished: ((AccountCenterState) -> AccountCenterState)? = null,
    call: suspend () -> Unit,
  ) {
    // The epoch, owner and generation are taken before launching so the job can compare them after
    // its call finishes.
    val started = epoch
    val startedOwner = owner
    val startedGeneration = generation
    // Finished jobs are pruned here so the set only holds work that bindOwner may need to cancel.
    jobs.removeAll { it.isCompleted }
    jobs += scope.launch {
      try {
        call()
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        // A failure from a job whose owner has since changed leaves the state alone.
        if (started != epoch) return@launch
        val failure = error as? ApiFailure
        val appError = failure?.error
        // On an authorization failure onFailure is not applied, so loading flags stay set unless
        // onFinished clears them.
        if (
          startedOwner != null &&
          appError != null &&
          (appError == AppError.SessionExpired || appError == AppError.TermsRequired)
        ) {
          onAuthorizationFailure(startedOwner, startedGeneration, appError)
        } else {
          mutable.update(onFailure)
        }
      } finally {
        // This also runs after the authorization path and after success, so onFinished clears
        // paging flags in every case while the owner is unchanged.
        if (started == epoch && onFinished != null) mutable.update(onFinished)
      }
    }
  }
}
