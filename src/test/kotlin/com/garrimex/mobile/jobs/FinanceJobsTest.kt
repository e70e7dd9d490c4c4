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
