package com.garrimex.mobile.jobs

import org.junit.Test

class Job22EarningsTest : JobTest() {
    @Test
    fun earningsShowBalanceAndPayouts() = app { app ->
        app.home()
        app.click("Earnings tab", exact = true)
        app.waitForText("1,984,322 MMK")
        app.waitForText("STM_202611")
        app.waitForText("WD-1205")
        app.assertRequested("GET $api/finance/payouts -> 200")
    }
}

class Job26BankAccountsTest : JobTest() {
    @Test
    fun bankAccountsList() = app { app ->
        app.home()
        app.open("garrimex://profile")
        app.click("Bank accounts", exact = true)
        app.waitForText("PRIMARY PAYOUT ACCOUNT")
        app.waitForText("KBZ Pay")
        app.assertRequested("GET $api/bank-accounts -> 200")
    }
}

class Job27WithdrawalTest : JobTest() {
    @Test
    fun withdrawDraftThenConfirm() = app { app ->
        app.home()
        app.click("Withdraw", exact = true)
        app.waitForText("Eligible balance")
        app.waitForText("Payout destination history")
        app.pump(1_000)
        app.type(0, "50000")
        app.pump(1_000)
        app.click("Review withdrawal", exact = true)
        app.waitForText("Confirm withdrawal")
        app.assertRequested("POST $api/withdrawals/draft -> 2")
        app.click("Confirm withdrawal", exact = true)
        app.waitForText("Withdrawal requested")
        app.waitFor("the confirmation") { app.requests().any { it.matches(Regex("POST $api/withdrawals/[^ ]+/confirm -> 2.*")) } }
    }
}

private fun com.garrimex.mobile.testing.AppHarness.financeTool(label: String) {
    home()
    click("Earnings tab", exact = true)
    click("Finance tools")
    click(label, exact = true)
}

class Job23RoyaltyLedgerTest : JobTest() {
    @Test
    fun ledgerLoadsAndExports() = app { app ->
        app.financeTool("Ledger")
        app.waitForRequest("GET $api/finance/royalty-ledger -> 200")
        app.click("Export ledger", exact = true)
        app.waitForRequest("POST $api/finance/report-download-grants -> 2")
    }
}

class Job24StatementsTest : JobTest() {
    @Test
    fun statementsByMonthAndDownload() = app { app ->
        app.financeTool("Statements")
        app.waitForText("A year in statements")
        app.click("MAY", exact = true)
        app.waitFor("the statement's download grant") {
            app.requests().any { it.matches(Regex("POST $api/finance/statements/[^ ]+/download-grants -> 2.*")) }
        }
    }
}

class Job25ReportsTest : JobTest() {
    @Test
    fun monthlyUsageAndItsExport() = app { app ->
        app.financeTool("Usage")
        app.waitForRequest("GET $api/finance/reports -> 200")
        app.click("Download CSV", exact = true)
        app.waitForRequest("POST $api/finance/report-download-grants -> 2")
    }
}
