package com.garrimex.mobile.android

import android.app.Activity
import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest

/**
 * The platform Credential Manager: the request is shown over [get]'s activity, and [clear] forgets
 * the signed-in account so the next sign-in asks again.
 */
internal class CredentialManagerClient(
    context: Context,
) : AndroidCredentialClient {
    private val manager = CredentialManager.create(context)

    override suspend fun get(activity: Activity, request: GetCredentialRequest): Credential =
        manager.getCredential(activity, request).credential

    override suspend fun clear() {
        manager.clearCredentialState(ClearCredentialStateRequest())
    }
}
