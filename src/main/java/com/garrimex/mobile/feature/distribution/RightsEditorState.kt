/*
 * Holds the immutable rights-editor state for one track: collaborator rows per layer, draft
 * revision, save status and server errors. Each edit or server reply returns a new copy for the
 * caller to keep. Percentages are handled as whole ten-thousandths of a percent, so 100 equals
 * 1,000,000 units.
 */
package com.garrimex.mobile.feature.distribution

data class RightsEditorState(
    val trackId: String,
    val groups: Map<String, List<RightsCollaboratorInput>>,
    val revision: Int = 0,
    val focusedField: String? = null,
    val refetchCount: Int = 0,
    val saveState: RightsSaveState = RightsSaveState.Idle,
    val serverFieldErrors: Map<String, List<String>> = emptyMap(),
    val authoritativeDraft: DistributionDraft? = null,
    val collaboratorResults: List<DistributionCollaborator> = emptyList(),
    val collaboratorSearchState: CollaboratorSearchState = CollaboratorSearchState.Idle,
) {
    /**
     * Unparseable percentages count as zero here.
     */
    val totalUnits: Long get() = groups.values.flatten().sumOf { decimalUnits(it.percentage) ?: 0L }
    val allocatedTotal: String get() = formatUnits(totalUnits)
    /**
     * Example: a total of 1,250,000 units gives d = -250,000, shown as "25.0000 excess".
     */
    val remainingOrExcess: String get() { val d = 1_000_000L - totalUnits; return when { d > 0 -> formatUnits(d); d < 0 -> "${formatUnits(-d)} excess"; else -> "0.0000" } }
    /**
     * On a shared path the server's list replaces the client's, since map plus keeps the right
     * operand.
     */
    val fieldErrors: Map<String, List<String>> get() = validationErrors() + serverFieldErrors
    /**
     * Server errors do not block another save.
     */
    val canSave: Boolean get() = validationErrors().isEmpty() && saveState != RightsSaveState.Saving

    fun replaceCollaborators(layer: String, collaborators: List<RightsCollaboratorInput>): RightsEditorState =
        copy(groups = groups + (layer to collaborators), saveState = RightsSaveState.Idle, serverFieldErrors = emptyMap())

    fun recreated(): RightsEditorState = copy(refetchCount = refetchCount + 1)

    /**
     * Sends every layer in ReleaseDraftTrackRightLayers.all order, with missing ones as empty
     * lists.
     */
    fun saveRequest(): RightsSaveRequest = RightsSaveRequest(revision, ReleaseDraftTrackRightLayers.all.map { RightsLayerInput(it, groups[it].orEmpty()) })

    /**
     * Returns itself unchanged if invalid or already Saving, so a second call starts nothing.
     */
    fun beginSave(): RightsEditorState = if (!canSave) this else copy(saveState = RightsSaveState.Saving, serverFieldErrors = emptyMap())

    /**
     * Only Saved adopts a new revision; Stale records the server's current one and keeps the local
     * revision.
     */
    fun applyServerResult(result: DistributionMutationResult): RightsEditorState = when (result) {
        is DistributionMutationResult.Saved -> copy(revision = result.draft.revision, saveState = RightsSaveState.Saved, authoritativeDraft = result.draft, serverFieldErrors = emptyMap())
        is DistributionMutationResult.Validation -> copy(saveState = RightsSaveState.Failed, serverFieldErrors = result.fields)
        is DistributionMutationResult.Stale -> copy(saveState = RightsSaveState.Stale(result.currentRevision))
        is DistributionMutationResult.Failure -> copy(saveState = RightsSaveState.Failed, serverFieldErrors = mapOf("base" to listOf(result.message)))
        DistributionMutationResult.Cancelled -> copy(saveState = RightsSaveState.Failed)
    }

    private fun validationErrors(): Map<String, List<String>> {
        val out = linkedMapOf<String, MutableList<String>>()
        ReleaseDraftTrackRightLayers.all.forEach { layer ->
            val rows = groups[layer].orEmpty()
            if (rows.isEmpty()) out.add("layers.$layer.collaborators", "Add at least one collaborator")
            val names = mutableSetOf<String>()
            rows.forEachIndexed { index, row ->
                val p = "layers.$layer.collaborators.$index"
                if (row.displayName.trim().isEmpty()) out.add("$p.display_name", "Add a display name")
                // Names clash when they are equal after trimming and lowercasing within one layer,
                // and a second blank name also counts as a duplicate.
                if (!names.add(row.displayName.trim().lowercase())) out.add("$p.display_name", "Duplicate collaborator")
                // Null from malformed input such as "12.34567" fails this range check just as
                // "101" does.
                if (decimalUnits(row.percentage) !in 0L..1_000_000L) out.add("$p.percentage", "Use 0 to 100 with at most four decimal places")
            }
        }
        // This error is filed under the vocalists path, whichever layer causes the mismatch.
        if (groups.values.flatten().sumOf { decimalUnits(it.percentage) ?: 0L } != 1_000_000L) out.add("layers.vocalists.percentage", "Rights percentages must total 100")
        return out
    }

    companion object {
        // Parses a percentage with up to four decimal places into ten-thousandths of a percent.
        private fun decimalUnits(value: String): Long? {
            if (!Regex("""\d+(?:\.\d{1,4})?""").matches(value)) return null
            val parts = value.split('.', limit = 2)
            // Example: "12.5" gives 12 * 10,000 + 5000 = 125,000.
            return runCatching { parts[0].toLong() * 10_000 + parts.getOrElse(1) { "" }.padEnd(4, '0').toLong() }.getOrNull()
        }
        private fun formatUnits(value: Long): String = "${value / 10_000}.${(value % 10_000).toString().padStart(4, '0')}"

        /**
         * A fresh state fails validation until each layer has rows.
         */
        fun empty(trackId: String, revision: Int = 0) = RightsEditorState(trackId, ReleaseDraftTrackRightLayers.all.associateWith { emptyList() }, revision)

        fun fromPersisted(trackId: String, revision: Int, groups: Map<String, List<RightsCollaboratorInput>>): RightsEditorState =
            RightsEditorState(trackId, ReleaseDraftTrackRightLayers.all.associateWith { groups[it].orEmpty() }, revision)
    }
}

/**
 * Lets one field collect several messages, e.g. a blank name that is also a duplicate.
 */
private fun MutableMap<String, MutableList<String>>.add(path: String, message: String) {
    getOrPut(path) { mutableListOf() }.add(message)
}
