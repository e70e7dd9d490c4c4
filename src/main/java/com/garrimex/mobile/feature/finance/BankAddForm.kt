/*
 * Keeps the add-bank form's values as Compose state and input buffers, plus a request key that is
 * replaced on every edit through edited().
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.garrimex.mobile.core.ui.OrderedInputBuffer

/**
 * The add-bank form's field buffers.
 * Provider change clears the provider-specific detail buffers.
 */
internal class BankAddForm {
    var provider by mutableStateOf("")
    val holder = OrderedInputBuffer("")
    val nrc = OrderedInputBuffer("")
    val account = OrderedInputBuffer("")
    val branch = OrderedInputBuffer("")
    var branchId by mutableStateOf<String?>(null)
    var key: String = newBankRequestKey()

    fun edited() { key = newBankRequestKey() }
    fun select(value: String) {
        // Picking the provider already selected returns early, so the typed details and the
        // request key stay as they are.
        if (provider == value) return
        provider = value
        nrc.edit("")
        account.edit("")
        branch.edit("")
        branchId = null
        edited()
    }

    override fun toString(): String = "BankAddForm(redacted)"
}
