/*
 * Keeps the chosen locale ("en" or "my") for the current owner and saves it through the save
 * callback. Each public call queues a command, and one coroutine on scope runs the commands in
 * order, so state updates never interleave. persist runs a save in a separate coroutine and queues
 * its result back as another command. The counters epoch (owner changes) and revision (selections)
 * tell that result whether it is still current.
 */
package com.garrimex.mobile.feature.auth

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class AccountLocaleController(
    private val scope: CoroutineScope,
    private val preferences: AuthPreferences,
    private val save: suspend (String, String) -> Unit
) {
    /**
     * A stored value that is not supported falls back to "en".
     */
    private val mutable = MutableStateFlow(
        AccountLocaleState(
            locale = preferences.locale.takeIf { it in setOf("en", "my") } ?: "en"
        )
    )
    val state: StateFlow<AccountLocaleState> = mutable.asStateFlow()

    // State changes are applied one at a time, in the order they were sent.
    private val commands = Channel<() -> Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (command in commands) command()
        }
    }

    private fun send(command: () -> Unit) {
        commands.trySend(command)
    }

    fun bindOwner(owner: String?, accountLocale: String? = null) = send {
        val current = mutable.value
        // Binding the same owner again, null included, does nothing, even if accountLocale
        // differs.
        if (current.owner == owner) return@send
        val locale = (accountLocale?.takeIf { it in setOf("en", "my") } ?: current.locale)
        preferences.locale = locale
        // The new state resets revision, saving and failed; a save still running for the old owner
        // is dropped by the epoch check.
        mutable.value = AccountLocaleState(
            owner = owner,
            locale = locale,
            epoch = current.epoch + 1
        )
    }

    fun select(locale: String) = send {
        require(locale in setOf("en", "my"))
        val current = mutable.value
        // The same locale is applied again only when the last save failed, which retries it.
        if (locale == current.locale && !current.failed) return@send
        preferences.locale = locale
        mutable.value = current.copy(locale = locale, revision = current.revision + 1, failed = false)
        // While a save runs, only the revision is bumped, and that save's result starts the next
        // one.
        if (!current.saving) persist()
    }

    fun retry() = send {
        if (mutable.value.failed && !mutable.value.saving) persist()
    }

    private fun persist() {
        val attempt = mutable.value
        val owner = attempt.owner ?: return
        mutable.value = attempt.copy(saving = true, failed = false)
        scope.launch {
            val success = try {
                save(owner, attempt.locale)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                false
            }
            // Results for a previous owner are ignored; a newer selection is saved right away.
            send {
                val current = mutable.value
                if (current.epoch != attempt.epoch || current.owner != owner) return@send
                mutable.value = current.copy(
                    saving = false,
                    failed = !success && current.revision == attempt.revision
                )
                // Example: the attempt saved revision 3, but a select made it 4, so failed stays
                // false and revision 4 is saved.
                if (current.revision != attempt.revision) persist()
            }
        }
    }
}
