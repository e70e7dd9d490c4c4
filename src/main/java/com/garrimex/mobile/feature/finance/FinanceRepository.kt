/*
 * Keeps one creator's finance data in memory in front of FinanceApi, returning cached results
 * unless a refresh is forced and storing only successful replies. A session generation counter,
 * raised by bindCreator, ties each network reply to the account it was started for. onlyCurrent
 * turns a reply that lands after an account switch into a SessionExpired failure and skips caching
 * it. Write calls such as bank changes and withdrawal confirmation clear the caches their result
 * touches. cachedState builds a FinanceUiState only from cached data, and draftKey and confirmKey
 * keep idempotency keys stable across retries.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.network.AppError

@Suppress("MaxLineLength")
class FinanceRepository(private val api: FinanceApi) {
    /**
     * Raised by one on each creator change. Callers read it before a suspending call and compare
     * it afterwards to spot replies that belong to an earlier account.
     */
    private var sessionGeneration = 0L
    /**
     * Only discardBankForm replaces it here, and bindCreator calls that on every account change.
     */
    internal var bankForm = BankAddForm()
        private set
    private var creatorId: String? = null
    /**
     * Holds ((amount, note), key) for the most recent withdrawal draft, so a retry of the same
     * draft sends the same key.
     */
    private var draftCommand: Pair<Pair<Long, String?>, String>? = null
    /**
     * Holds (withdrawal id, key) for the most recent confirmation attempt.
     */
    private var confirmCommand: Pair<String, String>? = null
    private var bankOptionsCache: List<BankProviderOption>? = null
    private val bankDetailsCache = LinkedHashMap<String, BankAccountDetail>()
    private val bankRequestsCache = LinkedHashMap<String, BankChangeRequestItem>()
    /**
     * Withdrawal form state kept between screen visits. Its page fields decide which cached pages
     * cachedState shows on the Withdrawal screen.
     */
    private var retainedWithdrawalForm = FinanceUiState()
    private var earningsCache: EarningsSummary? = null
    /**
     * Keyed by page and window, so page 1 of SixMonths and page 1 of AllHistory are stored
     * separately.
     */
    private val financePayoutsCache = LinkedHashMap<Pair<Int, PayoutWindow>, FinancePage<FinancePayout>>()
    private val payoutDetailCache = LinkedHashMap<String, FinancePayout>()
    private val destinationsCache = LinkedHashMap<Int, PayoutDestinationHistory>()
    private var earningsMuziclinksCache: EarningsMuziclinks? = null
    private val royaltyLedgerCache = LinkedHashMap<RoyaltyLedgerCacheKey, FinancePage<RoyaltyLedgerItem>>()
    private val statementsCache = LinkedHashMap<Pair<Int, Int>, FinancePage<StatementItem>>()
    private var banksCache: BankAccountsPage? = null
    private val withdrawalsCache = LinkedHashMap<Pair<Int, Int>, FinancePage<WithdrawalHistoryItem>>()
    private val payoutsCache = LinkedHashMap<Int, FinancePage<PayoutHistoryItem>>()
    private val reportsCache = LinkedHashMap<Int, FinancePage<ReportItem>>()
    /**
     * Keyed by (page, pageSize). cachedState only ever reads the (1, 6) entry, which matches the
     * default arguments of reports().
     */
    private val monthlyReportsCache = LinkedHashMap<Pair<Int, Int>, MonthlyReportsOverview>()
    private val reportDetailsCache = LinkedHashMap<String, MonthlyReportDetail>()

    internal fun discardBankForm() { bankForm = BankAddForm() }
    /**
     * The epoch defaults to the current one. A caller that captured an older epoch before a
     * creator switch has its state dropped, so the previous creator's form is not carried over.
     */
    internal fun retainWithdrawalForm(state: FinanceUiState, epoch: Long = sessionGeneration) {
        if (epoch == sessionGeneration) retainedWithdrawalForm = state
    }

    // The same command key is reused while the same draft is retried.
    internal fun draftKey(amount: Long, note: String? = null): String {
        // Pair equality compares amount and note by value. draftKey(5000) called twice returns the
        // same key. A call with 6000 replaces it, and going back to 5000 then gets a fresh key,
        // because only one draft is remembered.
        draftCommand?.takeIf { it.first == (amount to note) }?.let { return it.second }
        return newBankRequestKey().also { draftCommand = (amount to note) to it }
    }

    /**
     * Works the same way as draftKey: one remembered id, and a new key whenever the id changes.
     */
    internal fun confirmKey(id: String): String {
        confirmCommand?.takeIf { it.first == id }?.let { return it.second }
        return newBankRequestKey().also { confirmCommand = id to it }
    }

    internal fun accountEpoch() = sessionGeneration

    /**
     * Lets callers check that an epoch taken before async work still matches the bound creator
     * before they apply the result.
     */
    internal fun isCurrentAccount(epoch: Long) = epoch == sessionGeneration

    fun bindCreator(id: String?) {
        // Binding the same id again, null to null included, keeps every cache. Any other id resets
        // all per-creator state below.
        if (creatorId == id) return
        creatorId = id
        // In-flight requests still hold the old value, so onlyCurrent rejects their replies when
        // they return after this reset.
        sessionGeneration += 1
        retainedWithdrawalForm = FinanceUiState()
        draftCommand = null
        confirmCommand = null
        discardBankForm()
        bankOptionsCache = null
        bankDetailsCache.clear()
        bankRequestsCache.clear()
        earningsCache = null
        financePayoutsCache.clear()
        payoutDetailCache.clear()
        destinationsCache.clear()
        earningsMuziclinksCache = null
        royaltyLedgerCache.clear()
        statementsCache.clear()
        banksCache = null
        withdrawalsCache.clear()
        payoutsCache.clear()
        reportsCache.clear()
        monthlyReportsCache.clear()
        reportDetailsCache.clear()
    }

    /**
     * The api call is passed as an argument, so it has already completed when the generation is
     * compared. A failure from the current session passes through unchanged, and the cache
     * callback runs only on Success.
     */
    private fun <T> onlyCurrent(
        generation: Long,
        result: FinanceResult<T>,
        cache: (T) -> Unit,
    ): FinanceResult<T> = if (generation != sessionGeneration) {
        FinanceResult.Failure(AppError.SessionExpired)
    } else {
        result.also { if (it is FinanceResult.Success) cache(it.value) }
    }

    /**
     * Reads caches only and makes no network call; any missing entry comes back null or empty. On
     * the Withdrawal screen the payout and withdrawal pages come from the retained form instead of
     * page. payoutReport picks the SixMonths window, otherwise AllHistory. For example, Earnings
     * with no ledger pages uses page 1 and reads the (1, SixMonths) payouts. recentPayouts is
     * always page 1 of PaidHistory. On Analytics with no report id, the detail falls back to the
     * first item of the (1, 6) overview. Withdrawals use page size 10.
     */
    fun cachedState(
        selected: FinanceScreen = FinanceScreen.Earnings,
        page: Int = cachedPageFor(selected),
        filters: RoyaltyLedgerFilters = RoyaltyLedgerFilters(),
        pageSize: Int = 25,
        reportPublicId: String? = null,
        payoutReport: Boolean = selected == FinanceScreen.Earnings,
    ): FinanceUiState = FinanceUiState(
        financePayouts = financePayoutsCache[
            (if (selected == FinanceScreen.Withdrawal) retainedWithdrawalForm.pendingPayoutPage else page) to if (payoutReport) PayoutWindow.SixMonths else PayoutWindow.AllHistory
        ],
        recentPayouts = financePayoutsCache[1 to PayoutWindow.PaidHistory],
        pendingCountRequiresRefresh = retainedWithdrawalForm.pendingCountRequiresRefresh,
        payoutDestinations = destinationsCache[retainedWithdrawalForm.destinationHistoryPage],
        earningsMuziclinks = earningsMuziclinksCache,
        earnings = earningsCache,
        royaltyLedger = royaltyLedgerCache[RoyaltyLedgerCacheKey(filters, page, pageSize)],
        statements = statementsCache[page to pageSize],
        banks = banksCache?.items.orEmpty(),
        bankAccountsPage = banksCache,
        monthlyReports = monthlyReportsCache[1 to 6]?.reportPage(),
        topMuziclinks = monthlyReportsCache[1 to 6]?.topMuziclinks.orEmpty(),
        withdrawals = withdrawalsCache[(if (selected == FinanceScreen.Withdrawal) retainedWithdrawalForm.withdrawalHistoryPage else page) to 10],
        payouts = payoutsCache[page],
        reports = reportsCache[page],
        selectedReportId = reportPublicId,
        reportDetail = (reportPublicId ?: if (selected == FinanceScreen.Analytics) monthlyReportsCache[1 to 6]?.items?.firstOrNull()?.id else null)?.let { reportDetailsCache[it] },
        selected = selected,
    ).withWithdrawalFormFrom(retainedWithdrawalForm)

    /**
     * Returns the highest cached page for the screen's key, so reopening a screen shows the
     * furthest page already loaded. If ledger pages 1 and 3 are cached for the same filters and
     * size 25, it returns 3. With no match it returns 1.
     */
    fun cachedPageFor(
        selected: FinanceScreen,
        filters: RoyaltyLedgerFilters = RoyaltyLedgerFilters(),
        pageSize: Int = 25,
    ): Int {
        return when (selected) {
            FinanceScreen.Royalties, FinanceScreen.RoyaltyLedger ->
                royaltyLedgerCache.keys.filter { it.filters == filters && it.pageSize == pageSize }
                    .maxOfOrNull { it.page } ?: 1
            FinanceScreen.Statements -> statementsCache.keys.filter { it.second == pageSize }.maxOfOrNull { it.first } ?: 1
            FinanceScreen.Withdrawal -> 1
            FinanceScreen.ReportsOverview, FinanceScreen.UsageReport -> reportsCache.keys.maxOrNull() ?: 1
            else -> 1
        }
    }

    /**
     * Every fetch below follows this pattern: a cache hit returns at once, otherwise the
     * generation is captured before suspending and the reply is cached only if it is still
     * current.
     */
    suspend fun earnings(forceRefresh: Boolean = false): FinanceResult<EarningsSummary> {
        if (!forceRefresh) {
            earningsCache?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.earnings()) { earningsCache = it }
    }
    /**
     * The same pattern written on one line. The return inside run leaves the whole function on a
     * cache hit.
     */
    suspend fun financePayouts(page: Int = 1, forceRefresh: Boolean = false, window: PayoutWindow = PayoutWindow.AllHistory): FinanceResult<FinancePage<FinancePayout>> =
        run { val key = page to window; financePayoutsCache[key].takeIf { !forceRefresh }?.let { return FinanceResult.Success(it) }; val existing = sessionGeneration; onlyCurrent(existing, api.financePayouts(page, window)) { financePayoutsCache[key] = it } }

    suspend fun payoutDetail(publicId: String, forceRefresh: Boolean = false): FinanceResult<FinancePayout> {
        // Throws IllegalArgumentException with "Invalid payout ID" when payoutReadId returns null.
        // The cache is keyed by the value payoutReadId returns, not by the raw publicId.
        val id = requireNotNull(payoutReadId(publicId)) { "Invalid payout ID" }
        payoutDetailCache[id].takeIf { !forceRefresh }?.let { return FinanceResult.Success(it) }
        val existing = sessionGeneration
        return onlyCurrent(existing, api.payoutDetail(id)) { payoutDetailCache[id] = it }
    }

    /**
     * Unlike payoutDetail, this returns null for an id that payoutReadId rejects instead of
     * throwing.
     */
    fun cachedPayoutDetail(publicId: String): FinancePayout? =
        payoutReadId(publicId)?.let { payoutDetailCache[it] }

    suspend fun payoutDestinations(forceRefresh: Boolean = false, page: Int = 1):
        FinanceResult<PayoutDestinationHistory> {
        destinationsCache[page].takeIf { !forceRefresh }?.let {
            return FinanceResult.Success(it)
        }
        val existing = sessionGeneration
        return onlyCurrent(existing, api.payoutDestinations(page)) { destinationsCache[page] = it }
    }

    suspend fun earningsMuziclinks(forceRefresh: Boolean = false): FinanceResult<EarningsMuziclinks> {
        earningsMuziclinksCache.takeIf { !forceRefresh }?.let { return FinanceResult.Success(it) }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.earningsMuziclinks()) { earningsMuziclinksCache = it }
    }

    suspend fun royaltyLedger(
        filters: RoyaltyLedgerFilters = RoyaltyLedgerFilters(),
        page: Int = 1,
        pageSize: Int = 25,
        forceRefresh: Boolean = false,
    ): FinanceResult<FinancePage<RoyaltyLedgerItem>> {
        // The filters are part of the key, so changing a filter never serves a page cached under
        // different filters.
        val key = RoyaltyLedgerCacheKey(filters, page, pageSize)
        if (!forceRefresh) {
            royaltyLedgerCache[key]?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.royaltyLedger(filters, page, pageSize)) { royaltyLedgerCache[key] = it }
    }

    suspend fun statements(
        page: Int = 1,
        pageSize: Int = 25,
        forceRefresh: Boolean = false,
    ): FinanceResult<FinancePage<StatementItem>> {
        if (!forceRefresh) {
            statementsCache[page to pageSize]?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.statements(page, pageSize)) { statementsCache[page to pageSize] = it }
    }

    suspend fun banks(forceRefresh: Boolean = false): FinanceResult<BankAccountsPage> {
        if (!forceRefresh) {
            banksCache?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.banks()) { banksCache = it }
    }

    suspend fun bankOptions(forceRefresh: Boolean = false): FinanceResult<List<BankProviderOption>> {
        if (!forceRefresh) {
            bankOptionsCache?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.bankOptions()) { bankOptionsCache = it }
    }

    suspend fun bankDetail(id: String, forceRefresh: Boolean = false): FinanceResult<BankAccountDetail> {
        if (!forceRefresh) {
            bankDetailsCache[id]?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.bankDetail(id)) { bankDetailsCache[id] = it }
    }

    suspend fun bankRequestDetail(
        id: String,
        forceRefresh: Boolean = false,
    ): FinanceResult<BankChangeRequestItem> {
        if (!forceRefresh) bankRequestsCache[id]?.let { return FinanceResult.Success(it) }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.bankRequestDetail(id)) { bankRequestsCache[id] = it }
    }

    /**
     * The revealed account is never cached. It is still dropped as SessionExpired if the creator
     * changed during the call.
     */
    suspend fun revealBank(id: String): FinanceResult<BankAccountReveal> {
        val generation = sessionGeneration
        return onlyCurrent(generation, api.revealBank(id)) {}
    }

    suspend fun setPrimaryBank(id: String, key: String): FinanceResult<BankAccountDetail> {
        val generation = sessionGeneration
        // Besides the bank caches, this clears the earnings summary, so the next earnings() call
        // fetches it again.
        return onlyCurrent(generation, api.setPrimaryBank(id, key)) {
            invalidateBanks(); earningsCache = null
        }
    }

    suspend fun archiveBank(id: String, key: String): FinanceResult<BankAccountDetail> {
        val generation = sessionGeneration
        return onlyCurrent(generation, api.archiveBank(id, key)) { invalidateBanks() }
    }

    /**
     * Clears every bank-related cache and the payout destinations together, so none of them keeps
     * showing bank data from before a change.
     */
    private fun invalidateBanks() {
        banksCache = null
        bankDetailsCache.clear()
        bankRequestsCache.clear()
        bankOptionsCache = null
        destinationsCache.clear()
    }

    suspend fun createBankChangeRequest(
        input: BankAddInput,
        idempotencyKey: String,
    ): FinanceResult<BankChangeRequestItem> {
        // Validation runs locally before any network call. Each field's single message is wrapped
        // in a one-item list to fit the Validation error's map shape.
        val errors = input.fieldErrors()
        if (errors.isNotEmpty()) {
            return FinanceResult.Failure(
                AppError.Validation(errors.mapValues { (_, message) -> listOf(message) }, "Check bank account details", ""),
            )
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.createBankChangeRequest(input, idempotencyKey)) { request ->
            val page = banksCache?.withCreatedRequest(request)
            // The patched page is computed before invalidateBanks sets banksCache to null, then
            // put back. If no page was cached, banksCache stays null and the next banks() call
            // fetches it.
            invalidateBanks(); banksCache = page
        }
    }

    suspend fun cancelBankChangeRequest(
        publicId: String,
        idempotencyKey: String,
    ): FinanceResult<BankChangeRequestItem> {
        val generation = sessionGeneration
        return onlyCurrent(generation, api.cancelBankChangeRequest(publicId, idempotencyKey)) { request ->
            val page = banksCache?.withCanceledRequest(request)
            // Same order as in createBankChangeRequest: patch the cached page with the canceled
            // request, clear the bank caches, then restore the patched page.
            invalidateBanks(); banksCache = page
        }
    }

    suspend fun withdrawals(
        page: Int = 1,
        pageSize: Int = 10,
        forceRefresh: Boolean = false,
    ): FinanceResult<FinancePage<WithdrawalHistoryItem>> {
        // The default page size of 10 matches the key cachedState uses for withdrawals.
        val key = page to pageSize
        if (!forceRefresh) {
            withdrawalsCache[key]?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.withdrawals(page, pageSize)) { withdrawalsCache[key] = it }
    }

    suspend fun payouts(
        page: Int = 1,
        forceRefresh: Boolean = false,
    ): FinanceResult<FinancePage<PayoutHistoryItem>> {
        if (!forceRefresh) {
            payoutsCache[page]?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.payouts(page)) { payoutsCache[page] = it }
    }

    suspend fun createWithdrawalDraft(
        amountMmk: Long,
        idempotencyKey: String,
        note: String? = null,
    ): FinanceResult<WithdrawalDraft> {
        val generation = sessionGeneration
        // Drafts are never cached. The caller supplies the key, normally from draftKey, so a
        // retried draft reuses it.
        return onlyCurrent(generation, api.createWithdrawalDraft(amountMmk, idempotencyKey, note)) {}
    }

    suspend fun confirmWithdrawal(
        withdrawalId: String,
        idempotencyKey: String,
    ): FinanceResult<WithdrawalConfirmation> {
        val generation = sessionGeneration
        // On success this clears withdrawal history, earnings and payout caches and forgets both
        // idempotency keys and the retained form, so the next draft starts with a fresh key.
        return onlyCurrent(generation, api.confirmWithdrawal(withdrawalId, idempotencyKey)) {
            withdrawalsCache.clear(); earningsCache = null; financePayoutsCache.clear()
            payoutDetailCache.clear(); draftCommand = null; confirmCommand = null
            retainedWithdrawalForm = FinanceUiState()
        }
    }

    suspend fun createStatementDownloadGrant(
        statementId: String,
        idempotencyKey: String,
    ): FinanceResult<StatementGrant> {
        val generation = sessionGeneration
        // Grants and launches are never cached, so every call goes to the network. Only the
        // generation check applies.
        return onlyCurrent(generation, api.createStatementDownloadGrant(statementId, idempotencyKey)) {}
    }

    suspend fun consumeStatementGrant(
        grantId: String,
        idempotencyKey: String,
    ): FinanceResult<StatementLaunch> {
        val generation = sessionGeneration
        return onlyCurrent(generation, api.consumeStatementGrant(grantId, idempotencyKey)) {}
    }

    suspend fun createReportDownloadGrant(
        reportType: FinanceReportType,
        idempotencyKey: String,
    ): FinanceResult<ReportDownloadGrant> {
        val generation = sessionGeneration
        return onlyCurrent(generation, api.createReportDownloadGrant(reportType, idempotencyKey)) {}
    }

    suspend fun consumeReportGrant(
        grantId: String,
        idempotencyKey: String,
    ): FinanceResult<ReportDownloadLaunch> {
        val generation = sessionGeneration
        return onlyCurrent(generation, api.consumeReportGrant(grantId, idempotencyKey)) {}
    }

    suspend fun reports(
        page: Int = 1,
        pageSize: Int = 6,
        forceRefresh: Boolean = false,
    ): FinanceResult<MonthlyReportsOverview> {
        // Cached per (page, pageSize). This is a different map from reportsCache, which
        // cachedPageFor reads.
        val key = page to pageSize
        if (!forceRefresh) {
            monthlyReportsCache[key]?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.reports(page, pageSize)) { monthlyReportsCache[key] = it }
    }

    suspend fun reportDetail(
        publicId: String,
        forceRefresh: Boolean = false,
    ): FinanceResult<MonthlyReportDetail> {
        // Throws IllegalArgumentException unless the id is "monthly-" followed by four digits, a
        // hyphen and a month from 01 to 12. A month of 13 or 00 is rejected.
        require(publicId.matches(Regex("^monthly-\\d{4}-(0[1-9]|1[0-2])$")))
        if (!forceRefresh) {
            reportDetailsCache[publicId]?.let { return FinanceResult.Success(it) }
        }
        val generation = sessionGeneration
        return onlyCurrent(generation, api.reportDetail(publicId)) { reportDetailsCache[publicId] = it }
    }

    /**
     * A plain cache lookup with no format check. An id that doesn't match simply returns null.
     */
    fun cachedReportDetail(publicId: String): MonthlyReportDetail? = reportDetailsCache[publicId]
}
