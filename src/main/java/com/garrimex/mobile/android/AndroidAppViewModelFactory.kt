/*
 * Supplies the app's one view model, built on a fresh runtime for each create call.
 */
package com.garrimex.mobile.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class AndroidAppViewModelFactory(
    private val application: GarriMexApplication,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other class fails with IllegalArgumentException, which keeps the unchecked cast
        // below valid.
        require(modelClass.isAssignableFrom(AndroidAppViewModel::class.java)) {
            "Unsupported Android ViewModel"
        }
        return AndroidAppViewModel(
            runtime = application.runtimeFactory.create(application),
        ) as T
    }
}
