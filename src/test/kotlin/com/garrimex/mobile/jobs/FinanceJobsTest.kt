/*
 * Drives the earnings and finance screens end to end against the stub backend. Each test signs in
 * through home() or the financeTool helper below, then taps and types by visible text. It checks
 * both what the screen shows and which "METHOD path -> status" lines the backend logged. Request
 * checks match by prefix, so a status written as "-> 2" accepts any 2xx answer. Downloads are
 * confirmed through the DownloadManager shadow, whose first request gives the URL and file name.
 */
package com.garrimex.mobile.jobs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class Job22EarningsTest : JobTest() {
    @Test
    fun earningsPayoutsAndDestinationHistory() = app { app ->
        app.home()
        // exact = true compares whole labels, so a longer label that only contains these words is
        // not tapped.
        app.click("Earnings tab", exact = true)
        app.waitForText("1,984,322 MMK")
        app.waitForText("STM_202611")
        app.waitForText("WD-1205")
        // assertRequested reads the log once without waiting; it is safe here because the texts
        // above only appear after this response arrived.
        app.assertRequested("GET $api/finance/payouts -> 200")
        // A payout's detail comes from the backend.
        app.click("WD-1205", exact = true)
        app.waitForText("Payout WD-1205")
        app.assertRequested("GET $api/finance/payouts/pay_00001205 -> 200")
        // texts() holds each label as its own entry, so this "in" needs a label equal to the whole
        // word, not one containing it.
        assertTrue(app.texts().toString(), "bank_transfer" in app.texts())
        // The whole history holds the payouts older than six months.
        check("WD-1201" !in app.texts()) { app.texts() }
        app.click("All payouts", exact = true)
        app.waitForText("WD-1201")
        // No payout detail title may remain, so the detail view must have been left when the full
        // history opened.
        check(app.texts().none { it.startsWith("Payout WD-") }) { app.texts() }
        app.click("Finance tools")
        app.click("Withdrawal", exact = true)
        app.waitForText("Payout destination history")
        // Both labels must be present in the same snapshot; waitFor keeps pumping until then or
        // fails after 20 seconds with the screen's texts.
        app.waitFor("the earlier destinations") { "CB Bank" in app.texts() && "archived" in app.texts() }
        app.assertRequested("GET $api/finance/payout-destination-history -> 200")
    }
}

class Job26BankAccountsTest : JobTest() {
    @Test
    fun bankAccountsRevealPrimaryArchiveRequestAndCancel() = app { app ->
        app.home()
        app.open("garrimex://profile")
        app.click("Bank accounts", exact = true)
        app.waitForText("PRIMARY PAYOUT ACCOUNT")
        app.assertRequested("GET $api/bank-accounts -> 200")
        // Without exact, the first node whose label contains the text is found, and click climbs
        // to its nearest clickable ancestor, so a card with a longer label opens.
        app.click("KBZ Pay")
        app.click("Show account number", exact = true)
        app.waitForText("09421555010")
        // The reveal is a POST for bnk_1002, which ties the card tapped above to that id.
        app.assertRequested("POST $api/bank-accounts/bnk_1002/reveal -> 200")
        app.click("Make primary", exact = true)
        app.click("Confirm", exact = true)
        // Unlike assertRequested, waitForRequest polls the log until a line starts with this
        // prefix.
        app.waitForRequest("PUT $api/bank-accounts/bnk_1002/primary -> 200")
        app.waitForText("BACKUP ACCOUNT")
        app.click("KBZ Bank")
        app.click("Archive account", exact = true)
        app.click("Confirm", exact = true)
        app.waitForRequest("DELETE $api/bank-accounts/bnk_1001 -> 200")
        app.waitForText("Add bank account")
        // A label that only starts with the archived account's name also fails this, so no row for
        // it may remain in any form.
        check(app.texts().none { it.startsWith("KBZ Bank") }) { app.texts() }
        app.click("Add bank account", exact = true)
        // type addresses text fields by their position in the semantics tree, so indexes 0 to 3
        // depend on the form's field order.
        app.type(0, "CB Bank")
        app.type(1, "Daw Nandar Hlaing")
        app.type(2, "12/MaYaKa(N)123456")
        app.type(3, "0086600999888")
        app.click("Submit for review", exact = true)
        app.waitForRequest("POST $api/bank-change-requests -> 201")
        app.waitForText("Bank change pending")
        app.click("Cancel change", exact = true)
        // The request id is made by the backend, so the DELETE is matched by pattern: any digits
        // after bcr_, and anything logged after the status.
        app.waitFor("the cancelled request") { app.requests().any { it.matches(Regex("DELETE $api/bank-change-requests/bcr_[0-9]+ -> 200.*")) } }
        // Uses == so that other labels merely mentioning the phrase do not hold the wait.
        app.waitFor("the pending card to go") { app.texts().none { it == "Bank change pending" } }
    }
}

class Job27WithdrawalTest : JobTest() {
    @Test
    fun withdrawDraftThenConfirmIntoHistory() = app { app ->
        app.home()
        app.click("Withdraw", exact = true)
        app.waitForText("Eligible balance")
        app.waitForText("Payout destination history")
        // A full second of frames and network before typing, so the fields are filled only after
        // the screen has finished its first loads.
        app.pump(1_000)
        app.type(0, "50000")
        app.type(1, "December savings")
        app.pump(1_000)
        app.click("Review withdrawal", exact = true)
        app.waitForText("Confirm withdrawal")
        // "-> 2" accepts any 2xx status for the draft.
        app.assertRequested("POST $api/withdrawals/draft -> 2")
        app.waitForText("December savings")
        app.click("Confirm withdrawal", exact = true)
        app.waitForText("Withdrawal requested")
        // The withdrawal id is unknown to the test; [^ ]+ takes any id segment without a space.
        app.waitFor("the confirmation") { app.requests().any { it.matches(Regex("POST $api/withdrawals/[^ ]+/confirm -> 2.*")) } }
        app.waitForText("Just sent")
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.pump()
        // The log's length before reopening; drop(reopened) below counts only later requests, so
        // the history GET from the first visit does not satisfy the wait.
        val reopened = app.requests().size
        app.click("Withdraw", exact = true)
        app.waitFor("the history reloaded") { app.requests().drop(reopened).any { it.startsWith("GET $api/withdrawals") } }
        app.waitFor("the new withdrawal in the history") { "50,000 MMK" in app.texts() && "pending_review" in app.texts() }
    }
}

/**
 * Signs in, opens the Earnings tab, then "Finance tools", then the tool whose label matches
 * [label] exactly; each caller starts from a fresh launch.
 */
private fun com.garrimex.mobile.testing.AppHarness.financeTool(label: String) {
    home()
    click("Earnings tab", exact = true)
    click("Finance tools")
    click(label, exact = true)
}

class Job23RoyaltyLedgerTest : JobTest() {
    @Test
    fun ledgerFiltersAndExport() = app { app ->
        app.financeTool("Ledger")
        app.waitForRequest("GET $api/finance/royalty-ledger -> 200")
        // A lambda so that every call recounts the log; it is 1 after the initial load and 2 once
        // a filtered load has followed.
        val loads = { app.requests().count { it.startsWith("GET $api/finance/royalty-ledger") } }
        // A space typed between words stays in the platform field.
        app.type(0, "Apple")
        app.type(0, "Apple ")
        assertTrue(app.texts().toString(), "Apple " in app.texts())
        app.type(0, "Spotify")
        app.type(3, "USD")
        // The unchanged page count shows that typing filters alone triggers no reload; only Apply
        // does.
        app.waitForText("Page 1 of 15")
        app.click("Apply filters", exact = true)
        // Exactly one more ledger GET, and the unfiltered page count gone, proves Apply sent the
        // filters.
        app.waitFor("the filtered ledger") { loads() == 2 && "Page 1 of 15" !in app.texts() }
        app.click("Reset filters", exact = true)
        app.waitForText("Page 1 of 15")
        app.click("Export ledger", exact = true)
        app.waitForRequest("POST $api/finance/report-download-grants -> 2")
        val (url, name) = app.waitForDownload()
        assertTrue(url, url.startsWith("https://artist.example/downloads/reports/rgr_"))
        // The name holds a yyyy-MM-dd date that the test does not fix, so it passes on any run
        // day.
        assertTrue(name, name.matches(Regex("royalty-ledger-\\d{4}-\\d{2}-\\d{2}\\.csv")))
    }
}

class Job24StatementsTest : JobTest() {
    @Test
    fun statementsByMonthAndDownload() = app { app ->
        app.financeTool("Statements")
        app.waitForText("A year in statements")
        app.click("MAY", exact = true)
        // Tapping the month is enough to request a grant; the download follows without another
        // tap.
        app.waitFor("the statement's download grant") {
            app.requests().any { it.matches(Regex("POST $api/finance/statements/[^ ]+/download-grants -> 2.*")) }
        }
        val (url, name) = app.waitForDownload()
        assertTrue(url, url.startsWith("https://artist.example/downloads/statements/sgr_"))
        // Compared exactly, unlike the report names in the ledger and usage tests, which only
        // match a dated pattern.
        assertEquals("statement-2026-05.csv", name)
    }
}

class Job25ReportsTest : JobTest() {
    @Test
    fun monthlyReportDetailAndUsageExport() = app { app ->
        app.financeTool("Reports")
        app.waitForText("Monthly reports")
        app.waitForRequest("GET $api/finance/reports -> 200")
        // exact = false because the amount is part of a longer label.
        app.click("73.63 USD", exact = false)
        // The id may hold no space or '?', so only a detail request logged without a query string
        // matches.
        app.waitFor("the report's detail") { app.requests().any { it.matches(Regex("GET $api/finance/reports/[^ ?]+ -> 200.*")) } }
        val platform = Regex("#\\d+ (Spotify|JOOX|YouTube Music)")
        app.waitFor("the songs tab") { "Songs" in app.texts() && app.texts().any { it.startsWith("#1 ") } }
        // The songs tab must show no ranked platform row, so the next wait proves the tab switch
        // brought them in.
        check(app.texts().none { it.matches(platform) }) { app.texts() }
        app.click("Platforms", exact = true)
        app.waitFor("the platforms tab") { app.texts().any { it.matches(platform) } }
        // Back returns to the reports list, where the usage report entry is tapped.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.pump()
        app.click("Usage report", exact = true)
        app.click("Download CSV", exact = true)
        app.waitForRequest("POST $api/finance/report-download-grants -> 2")
        val (url, name) = app.waitForDownload()
        assertTrue(url, url.startsWith("https://artist.example/downloads/reports/rgr_"))
        assertTrue(name, name.matches(Regex("usage-\\d{4}-\\d{2}-\\d{2}\\.csv")))
    }
}
