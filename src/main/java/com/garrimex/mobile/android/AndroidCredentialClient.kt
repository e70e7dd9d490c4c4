/*
 * Defines suspend calls that fetch a credential for an activity and clear stored credentials.
 */
package com.garrimex.mobile.android

import android.app.Activity
import androidx.credentials.Credential
import androidx.credentials.GetCredentialRequest

internal interface AndroidCredentialClient {
    suspend fun get(activity: Activity, request: GetCredentialRequest): Credential
    suspend fun clear()
}
