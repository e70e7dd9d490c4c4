/*
 * Fetches one promotion detail and merges the result into the shared state under its id. It then
 * clears that id's loading flag and sets or clears its error flag.
 */
package com.garrimex.mobile.feature.growth

private suspend fun PromotionComponent.applyDetailLoad(
    operation: PromotionState,
    id: String
) {
    val result = attempt(operation) { fetchDetailChecked(id) }
    send {
        val current = mutable.value
        // A result whose operation epoch no longer matches the current epoch is dropped, so a
        // stale load cannot overwrite newer state or flags.
        if (current.epoch == operation.epoch) {
            mutable.value = current.copy(
                details = result.getOrNull()?.let { loaded ->
                    // A style changed while loading keeps the locally known style
                    val detail = if (current.styleRevision != operation.styleRevision &&
                        current.details[id] != null
                    ) {
                        loaded.copy(
                            style = current.details[id]?.style,
                            canEditStyle = current.details[id]?.canEditStyle == true,
                        )
                    } else loaded
                    current.details + (id to detail)
                } ?: current.details,
                detailLoading = current.detailLoading - id,
                detailErrors = if (result.isSuccess) {
                    current.detailErrors - id
                } else {
                    // On failure, any previously loaded detail stays in place and only the id's
                    // error flag is added.
                    current.detailErrors + id
                },
            )
        }
    }
}
