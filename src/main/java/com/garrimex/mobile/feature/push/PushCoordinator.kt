/*
 * Keeps a push registration in step with the bound owner, consent, permission and the server-side
 * enabled flag. Its state is the owner, the last registered owner and token pair, and a revision
 * counter; bindOwner and invalidate bump the revision and clear the pair. Suspending calls capture
 * owner and revision first, run under one mutex, and recheck both after each suspension so stale
 * work is dropped. Removal paths delete the local token even when remove throws, then rethrow.
 */
package com.garrimex.mobile.feature.push

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class PushCoordinator(
    private val operations: PushOperations,
    private val token: suspend () -> String,
    private val deleteToken: suspend () -> Unit,
    private val clearNotifications: () -> Unit = {},
) {
    private var owner: String? = null
    // Owner and token of the last register call that finished while still current; null makes the
    // next reconcile register again.
    private var registered: Pair<String, String>? = null

    // Bumped on every owner change so work captured earlier can tell it is stale.
    private var revision = 0L
    private val mutex = Mutex()

    fun bindOwner(value: String?) {
        if (owner == value) return
        owner = value
        invalidate()
    }

    fun invalidate() {
        revision++
        registered = null
    }

    // The revision is read now, so the returned action does nothing if an owner is bound or the
    // revision has moved by the time it runs.
    fun signedOutCleanup(): suspend () -> Unit {
        val attempt = revision
        return {
            mutex.withLock {
                if (owner == null && attempt == revision) {
                    registered = null
                    clearNotifications()
                    try {
                        operations.remove()
                    } catch (error: Throwable) {
                        deleteToken()
                        throw error
                    }
                    deleteToken()
                }
            }
        }
    }

    // Returns true only when registration finished for an owner that is still current; it returns
    // false with no owner, on a stale recheck, or after removal.
    suspend fun reconcile(consent: Boolean, permission: Boolean): Boolean {
        val activeOwner = owner ?: return false
        val activeRevision = revision
        mutex.withLock {
            if (activeRevision != revision || activeOwner != owner) return false
            if (!consent || !permission) {
                removeRegistrationAndToken()
                return false
            }
            val enabled = operations.enabled()
            if (activeRevision != revision || activeOwner != owner) return false
            if (!enabled) {
                removeRegistrationAndToken()
                return false
            }
            val fresh = token()
            if (activeRevision != revision || activeOwner != owner) return false
            require(fresh.isNotBlank())
            // Skips the call when this owner and token were already recorded, e.g. owner u1 with
            // an unchanged token after a prior reconcile; the pair is stored only if nothing
            // changed during register.
            if (registered != activeOwner to fresh) {
                operations.register(fresh)
                if (activeRevision == revision && activeOwner == owner) {
                    registered = activeOwner to fresh
                }
            }
            return activeRevision == revision && activeOwner == owner
        }
    }

    suspend fun setEnabled(enabled: Boolean) {
        val activeRevision = revision
        val activeOwner = owner ?: return
        mutex.withLock {
            if (activeRevision != revision || activeOwner != owner) return
            operations.setEnabled(enabled)
        }
    }

    suspend fun stop() {
        val activeRevision = revision
        val activeOwner = owner
        mutex.withLock {
            try {
                // A stale stop skips remove but still deletes the token and clears the pair.
                if (activeRevision == revision && activeOwner == owner) operations.remove()
            } catch (error: Throwable) {
                deleteToken()
                registered = null
                throw error
            }
            deleteToken()
            registered = null
        }
    }

    private suspend fun removeRegistrationAndToken() {
        try {
            operations.remove()
        } catch (error: Throwable) {
            deleteToken()
            registered = null
            throw error
        }
        deleteToken()
        registered = null
    }
}
