/*
 * Connects a shared Google sign-in contract to the Android Credential Manager. It learns which
 * Activity is in the foreground through onResume, onPause and onDestroy, which the host must call
 * before any request can start. The suspend methods run on the main dispatcher. Each one holds a
 * single-slot job, a wrapped attempt or a picker presentation, and remembers the Activity that
 * started it. Destroying that Activity cancels the job with a private cancellation subtype, and
 * the waiting caller turns that into a quiet result instead of an error.
 */
package com.garrimex.mobile.android

import android.app.Activity
import android.content.Context
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.feature.auth.GoogleChallenge
import com.garrimex.mobile.feature.auth.GoogleProviderResult
import com.garrimex.mobile.feature.auth.GoogleSignInProvider
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class AndroidGoogleSignInProvider(
    context: Context,
    private val client: AndroidCredentialClient = CredentialManagerClient(context.applicationContext),
) : GoogleSignInProvider {
    /**
     * This holds the last resumed Activity weakly, so keeping it here does not stop a finished
     * Activity from being collected.
     */
    private var foreground = WeakReference<Activity>(null)
    /**
     * This is non-null while withSignInAttempt is running. A second call made during that time is
     * refused rather than queued.
     */
    private var attempt: Deferred<*>? = null
    private var attemptOwner = WeakReference<Activity>(null)
    private var presentation: Deferred<GoogleProviderResult>? = null
    private var presentationOwner = WeakReference<Activity>(null)

    fun onResume(activity: Activity) {
        foreground = WeakReference(activity)
    }

    fun onPause(activity: Activity) {
        // The identity check stops a late pause from an older Activity from clearing a newer
        // Activity that has already resumed.
        if (foreground.get() === activity) foreground.clear()
    }

    fun onDestroy(activity: Activity) {
        // Clearing foreground first means a new request cannot pick the dying Activity.
        onPause(activity)
        if (attemptOwner.get() === activity) {
            attemptOwner.clear()
            // Cancelling with ActivityDestroyed lets the awaiting caller tell this case apart from
            // its own cancellation.
            attempt?.cancel(ActivityDestroyed())
        }
        if (presentationOwner.get() === activity) {
            presentationOwner.clear()
            presentation?.cancel(ActivityDestroyed())
        }
    }

    override suspend fun <T> withSignInAttempt(operation: suspend () -> T): T =
        withContext(Dispatchers.Main.immediate) {
            val startActivity = foreground.get().takeIf { it != null && !it.isFinishing && !it.isDestroyed }
                ?: throw ApiFailure(AppError.GoogleUnavailable)
            val startActivityReference = WeakReference(startActivity)
            if (attempt != null) throw ApiFailure(AppError.GoogleUnavailable)
            coroutineScope {
                // With a lazy start, operation only begins at await, after attempt and
                // attemptOwner have been recorded, so onDestroy can always reach it.
                val deferred = async(start = CoroutineStart.LAZY) { operation() }
                attemptOwner = startActivityReference
                attempt = deferred
                try {
                    deferred.await() as T
                } catch (destroyed: ActivityDestroyed) {
                    // If the caller itself was cancelled, this rethrows. Only a cancellation
                    // caused by a destroyed Activity is absorbed, and it yields null cast to T.
                    ensureActive()
                    null as T
                } finally {
                    // This runs on every outcome, so a failed or cancelled attempt does not leave
                    // the slot blocked.
                    attempt = null
                    attemptOwner.clear()
                }
            }
        }

    override suspend fun signIn(challenge: GoogleChallenge): GoogleProviderResult =
        withContext(Dispatchers.Main.immediate) {
            val startActivity = foreground.get().takeIf { it != null && !it.isFinishing && !it.isDestroyed }
                ?: return@withContext GoogleProviderResult.Unavailable
            // Only one picker may be shown at a time, so a call made meanwhile gets Unavailable.
            if (presentation != null) return@withContext GoogleProviderResult.Unavailable
            coroutineScope {
                val deferred = async {
                    try {
                        val option = GetSignInWithGoogleOption.Builder(challenge.clientId)
                            .setNonce(challenge.nonce)
                            .build()
                        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
                        val result = client.get(startActivity, request)
                        val credential = result as? CustomCredential
                            ?: return@async GoogleProviderResult.Unavailable
                        // Only a custom credential of the Google ID token type yields a Token. Any
                        // other result maps to Unavailable.
                        if (credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                            GoogleProviderResult.Unavailable
                        } else {
                            GoogleProviderResult.Token(
                                GoogleIdTokenCredential.createFrom(credential.data).idToken,
                            )
                        }
                    } catch (error: GetCredentialCancellationException) {
                        // The user dismissing the picker is reported as Cancelled, not
                        // Unavailable.
                        GoogleProviderResult.Cancelled
                    } catch (error: CancellationException) {
                        // Coroutine cancellation, including ActivityDestroyed, must be rethrown
                        // before the generic catch below turns it into Unavailable.
                        throw error
                    } catch (error: Exception) {
                        GoogleProviderResult.Unavailable
                    }
                }
                presentationOwner = WeakReference(startActivity)
                presentation = deferred
                try {
                    deferred.await()
                } catch (destroyed: ActivityDestroyed) {
                    // If the caller was cancelled, that cancellation propagates. A destroyed
                    // starting Activity becomes Cancelled instead.
                    ensureActive()
                    GoogleProviderResult.Cancelled
                } finally {
                    presentation = null
                    presentationOwner.clear()
                }
            }
        }

    override suspend fun clearSelection() {
        withContext(Dispatchers.Main.immediate) { client.clear() }
    }

    /**
     * Being a CancellationException, cancelling a child with this does not fail the enclosing
     * coroutineScope.
     */
    private class ActivityDestroyed : CancellationException("Google sign-in Activity destroyed")
}
