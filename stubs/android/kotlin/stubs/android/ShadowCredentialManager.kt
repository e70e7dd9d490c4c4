// Stand-in for Google's sign-in service (Google Identity Services behind Android's Credential
// Manager), for running the app here under Robolectric. It is test code: the app's own path
// (AndroidGoogleSignInProvider -> CredentialManagerClient -> androidx.credentials CredentialManager
// with googleid's GetSignInWithGoogleOption) runs unchanged, and on SDK 34+ androidx hands the request
// to the platform's "credential" system service, android.credentials.CredentialManager. This shadow
// takes that service's place: it answers a Google ID token request with the Google account signed in
// on this device, as Google's provider would, and the replacement backend (stubs/) checks the token.
// Enable with @Config(shadows = [ShadowCredentialManager::class]).
package stubs.android

import android.app.Application
import android.content.Context
import android.credentials.ClearCredentialStateException
import android.credentials.ClearCredentialStateRequest
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Build
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import android.util.Base64
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A Google account as Google's service knows it: the stable subject id goes into the token's `sub`. */
data class GoogleAccount(
    val email: String,
    val displayName: String,
    val subject: String,
    val emailVerified: Boolean = true,
)

@Implements(value = CredentialManager::class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
class ShadowCredentialManager {

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        // Like the platform: a request cancelled before it starts gets no answer.
        if (cancellationSignal?.isCanceled == true) return
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        val account = deviceAccount
        if (option == null || account == null) {
            executor.execute {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available"))
            }
            return
        }
        // The googleid option's bundle, as Google's provider reads it: the button flow
        // (GetSignInWithGoogleOption) carries a SIWG subtype, the bottom-sheet flow (GetGoogleIdOption) none.
        val data = option.credentialRetrievalData
        val siwg = data.getString(GoogleIdTokenCredential.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE) ==
            GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL
        val (serverClientId, nonce) = if (siwg) {
            GetSignInWithGoogleOption.createFrom(data).let { it.serverClientId to it.nonce }
        } else {
            GetGoogleIdOption.createFrom(data).let { it.serverClientId to it.nonce }
        }
        val credential = GoogleIdTokenCredential.Builder()
            .setId(account.email)
            .setIdToken(idToken(account, serverClientId, nonce))
            .setDisplayName(account.displayName)
            .build()
        executor.execute {
            callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data)))
        }
    }

    /** Forgets the account chosen for this app; the next request asks again (it answers the same here). */
    @Implementation
    protected fun clearCredentialState(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<Void, ClearCredentialStateException>,
    ) {
        if (cancellationSignal?.isCanceled == true) return
        executor.execute { callback.onResult(null) }
    }

    companion object {
        /** The account linked to the creator in stubs/data.json ("google.email"). */
        val DEFAULT_ACCOUNT = GoogleAccount(
            email = "nandar.hlaing@gmail.com",
            displayName = "Nandar Hlaing",
            subject = "104857392017465338201",
        )

        private var accountApplication: Application? = null
        private var account: GoogleAccount? = DEFAULT_ACCOUNT

        /**
         * The Google account signed in on this device; null when there is none. Set for the current
         * Robolectric application, so every test starts with [DEFAULT_ACCOUNT] (Robolectric runs no
         * @Resetter of a shadow given in @Config).
         */
        @JvmStatic
        var deviceAccount: GoogleAccount?
            get() = if (accountApplication === RuntimeEnvironment.getApplication()) account else DEFAULT_ACCOUNT
            set(value) {
                accountApplication = RuntimeEnvironment.getApplication()
                account = value
            }

        /**
         * An unsigned Google ID token (JWT `header.payload.` with base64url JSON and an empty
         * signature) for [audience], the server client id the app asked with, carrying the request's
         * nonce.
         */
        @JvmStatic
        fun idToken(account: GoogleAccount, audience: String, nonce: String?, nowSeconds: Long = System.currentTimeMillis() / 1000): String {
            val header = JSONObject().put("alg", "none").put("typ", "JWT")
            val payload = JSONObject()
                .put("iss", "https://accounts.google.com")
                .put("azp", audience)
                .put("aud", audience)
                .put("sub", account.subject)
                .put("email", account.email)
                .put("email_verified", account.emailVerified)
                .put("name", account.displayName)
                .put("iat", nowSeconds)
                .put("exp", nowSeconds + 3600)
            if (nonce != null) payload.put("nonce", nonce)
            return "${encode(header)}.${encode(payload)}."
        }

        private fun encode(json: JSONObject): String =
            Base64.encodeToString(json.toString().toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
