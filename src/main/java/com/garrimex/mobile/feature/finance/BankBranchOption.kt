package com.garrimex.mobile.feature.finance

/**
 * One branch a bank provider offers; id is the branch_id sent with an add request.
 */
data class BankBranchOption(
    val id: String,
    val name: String,
)
