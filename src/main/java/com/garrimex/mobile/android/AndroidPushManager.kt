/*
 * Keeps push delivery on this device in step with the signed-in owner and that owner's stored
 * consent, and publishes the outcome as a state flow. A collector started in init watches the root
 * component's owner and epoch pair. When either value changes, it invalidates and rebinds the
 * coordinator, resets the state, and then either reconciles or launches a signed-out cleanup that
 * logout can wait on. reconcile, enableAfterPermission and disable record the owner and epoch
 * before launching, and they write state only if both still match afterwards. Firebase token
 * fetch, token deletion and notification cancelling reach the coordinator as lambdas, bridged by
 * awaitResult.
 */
package com.garrimex.mobile.android

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.garrimex.mobile.app.AppGraph
import com.garrimex.mobile.feature.push.PushCoordinator
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AndroidPushManager(
    private val context: Context,
    private val graph: AppGraph
) {
    /**
     * Dispatchers.Main.immediate keeps every owner and epoch check and every state write on the
     * main thread. SupervisorJob stops one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Consent is a boolean keyed by the owner string. A key that was never written reads as false
     * in consent().
     */
    private val preferences: SharedPreferences = context.getSharedPreferences("push_consent", Context.MODE_PRIVATE)
    private val coordinator = PushCoordinator(
        graph.pushOperations,
        { FirebaseMessaging.getInstance().token.awaitResult() },
        {
            val messaging = FirebaseMessaging.getInstance()
            // Auto-init is switched off before the token is deleted, so Firebase does not issue a
            // fresh token on its own.
            messaging.isAutoInitEnabled = false
            messaging.deleteToken().awaitResult()
        },
        { NotificationManagerCompat.from(context).cancelAll() }
    )

    private val mutableState = MutableStateFlow(DevicePushState())
    val state: StateFlow<DevicePushState> = mutableState.asStateFlow()

    private var owner: String? = null
    /**
     * Starting at -1 makes the first emission take the change branch unless that emission is
     * exactly null with -1.
     */
    private var ownerEpoch = -1L
    /**
     * This holds the most recent cleanup launch so that beforeLogout can join it.
     */
    private var cleanupJob: Job? = null

    init {
        createChannel(context)
        // The owner turns null when a logout begins, before the logout effect runs: it waits for this clean-up.
        graph.rootComponent.beforeLogout = { cleanupJob?.join() }
        scope.launch {
            graph.rootComponent.pushOwner.collect { current ->
                if (current.first != owner || current.second != ownerEpoch) {
                    coordinator.invalidate()
                    owner = current.first
                    ownerEpoch = current.second
                    coordinator.bindOwner(current.first)
                    mutableState.value = DevicePushState()
                    // This runs only after the state reset, so a reconcile or cleanup never starts
                    // against stale state.
                    if (current.first == null) cleanup() else reconcile()
                }
            }
        }
    }

    /**
     * All three must hold: a bound owner, an enabled state, and permission granted right now.
     */
    val canDisplay: Boolean
        get() = owner != null && state.value.enabled && permissionGranted()

    /**
     * Below API 33 no runtime permission is needed. Elvis binds tighter than &&, so a missing
     * manager or channel counts as allowed, and only IMPORTANCE_NONE blocks.
     */
    fun permissionGranted(): Boolean =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) &&
            NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            context.getSystemService(NotificationManager::class.java)
                ?.getNotificationChannel(CHANNEL)
                ?.importance
                ?.let { importance -> importance != NotificationManager.IMPORTANCE_NONE }
            ?: true

    /**
     * Returns false both when there is no owner and when nothing is stored for that owner.
     */
    private fun consent(): Boolean = owner?.let { preferences.getBoolean(it, false) } == true

    fun reconcile() {
        // Without an owner, reconcile turns into a signed-out cleanup.
        val currentOwner = owner ?: return cleanup()
        val currentEpoch = ownerEpoch
        scope.launch {
            try {
                val enabled = coordinator.reconcile(consent(), permissionGranted())
                if (owner == currentOwner && currentEpoch == ownerEpoch) {
                    mutableState.value = DevicePushState(enabled = enabled)
                }
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so that closing the scope is not reported as a
                // permission problem.
                throw cause
            } catch (cause: Exception) {
                // Any other failure shows up to the UI as needsPermission.
                if (owner == currentOwner && currentEpoch == ownerEpoch) {
                    mutableState.value = DevicePushState(needsPermission = true)
                }
            }
        }
    }

    fun enableAfterPermission() {
        val currentOwner = owner ?: return
        // Permission is checked first, so a denied request leaves the stored consent untouched.
        if (!permissionGranted()) {
            mutableState.value = DevicePushState(needsPermission = true)
            return
        }
        val currentEpoch = ownerEpoch
        // Consent is written before setEnabled, so a later reconcile still sees true even if that
        // call fails.
        preferences.edit().putBoolean(currentOwner, true).apply()
        mutableState.value = DevicePushState(pending = true)
        scope.launch {
            try {
                coordinator.setEnabled(true)
                // Instead of assuming true, this re-runs reconcile so the final enabled flag comes
                // from the current consent and permission.
                if (owner == currentOwner && currentEpoch == ownerEpoch) reconcile()
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                if (owner == currentOwner && currentEpoch == ownerEpoch) {
                    mutableState.value = DevicePushState(needsPermission = true)
                }
            }
        }
    }

    fun disable() {
        val currentOwner = owner ?: return
        val currentEpoch = ownerEpoch
        // Consent is cleared and the coordinator invalidated synchronously, before any coroutine
        // work starts.
        preferences.edit().putBoolean(currentOwner, false).apply()
        coordinator.invalidate()
        mutableState.value = DevicePushState(pending = true)
        scope.launch {
            var needsPermission = false
            try {
                coordinator.stop()
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                needsPermission = true
            }
            // If the session changed during stop, setEnabled(false) and the state write are
            // skipped.
            if (owner != currentOwner || currentEpoch != ownerEpoch) return@launch
            try {
                coordinator.setEnabled(false)
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                needsPermission = true
            }
            // needsPermission ends up true if either stop or setEnabled failed.
            mutableState.value = DevicePushState(needsPermission = needsPermission)
        }
    }

    private fun cleanup() {
        // The cleanup lambda is fetched while the coordinator is still bound to the signed-out
        // state, and it runs later in the launch.
        val cleanup = coordinator.signedOutCleanup()
        cleanupJob = scope.launch {
            try {
                cleanup()
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                // Cleanup failures are ignored.
            }
        }
    }

    fun close() {
        coordinator.invalidate()
        // After cancel, any later launch on this scope is cancelled straight away.
        scope.cancel()
    }

    companion object {
        const val CHANNEL = "melo_updates"

        /**
         * This is called from every init. When the channel id already exists, Android updates its
         * name and description but keeps the user's importance.
         */
        fun createChannel(context: Context) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL,
                    "Melo updates",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "Updates from your Melo notification inbox"
                    // On a secure lock screen, notification content stays hidden.
                    lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                }
            )
        }
    }
}

// Suspends until the Play services task completes.
private suspend fun <T> Task<T>.awaitResult(): T = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            // A task that fails with no exception, such as a cancelled task, resumes with
            // CancellationException, which callers then rethrow instead of marking
            // needsPermission.
            continuation.resumeWithException(task.exception ?: CancellationException())
        }
    }
}
