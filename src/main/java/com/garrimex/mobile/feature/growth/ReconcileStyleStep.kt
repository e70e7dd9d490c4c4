package com.garrimex.mobile.feature.growth

// Verifies an unconfirmed mutation by fetching the detail projection and installs any
// fetched detail. The editor is reset only when the backend has applied the exact change;
// otherwise a manual retry remains enabled.
internal suspend fun PromotionComponent.reconcileStyleStep(
    origin: PromotionState,
    id: String,
    operation: PromotionStyleOperation,
) {
    val result = attempt(origin) { fetchDetailChecked(id) }
    send {
        // A newer epoch means the state moved on after this request began, so this result is
        // dropped.
        if (mutable.value.epoch != origin.epoch) return@send
        // The change counts as applied only when the fetched style matches every requested value.
        val detail = result.getOrNull()
        // A failed fetch or a detail without a style counts as not applied; null patch fields
        // always match.
        val applied = detail?.style?.let { style ->
            (operation.patch.theme == null || style.theme == operation.patch.theme) &&
                (operation.patch.background == null || style.background == operation.patch.background) &&
                (operation.patch.backgroundColor == null || style.backgroundColor == operation.patch.backgroundColor)
        } ?: false
        // Any fetched detail is installed, even one that does not match, and each install bumps
        // styleRevision.
        if (detail != null) mutable.value = mutable.value.copy(
            details = mutable.value.details + (id to detail), styleRevision = mutable.value.styleRevision + 1L,
        )
        setEditor(
            id,
            if (applied) PromotionStyleEditorState()
            else editor(id).copy(
                saving = false,
                error = "Save is not confirmed. Retry the same change.",
            ),
        )
    }
}
