/*
 * Tests `RightsEditorState`, which holds each rights layer's collaborators with their shares as
 * decimal strings. The state exposes field errors, whether it can be saved, the remaining or
 * excess share, and a save request. It also applies the server's reply after `beginSave`. Most
 * cases start from persisted groups where every layer has one collaborator.
 */
package com.garrimex.mobile.feature.distribution

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RightsEditorStateTest {
    /**
     * Every layer in `ReleaseDraftTrackRightLayers.all` gets one collaborator; the vocalists layer
     * gets the given share and every other layer gets "0".
     */
    private fun withVocalistShare(share: String) = RightsEditorState.fromPersisted(
        trackId = "trk_1",
        revision = 3,
        groups = ReleaseDraftTrackRightLayers.all.associateWith { layer ->
            listOf(RightsCollaboratorInput("Artist", "crt_1", if (layer == "vocalists") share else "0"))
        },
    )

    @Test
    fun theSplitMustTotalExactlyOneHundred() {
        // With the other layers at 0, a vocalists share of exactly 100 can be saved.
        assertTrue(withVocalistShare("100").canSave)
        assertFalse(withVocalistShare("99.9999").canSave)
        // 99.9999 falls short by 0.0001, shown bare, while 105 shows the 5 over with four decimals
        // and the word "excess".
        assertEquals("0.0001", withVocalistShare("99.9999").remainingOrExcess)
        assertEquals("5.0000 excess", withVocalistShare("105").remainingOrExcess)
    }

    @Test
    fun everyLayerNeedsACollaborator() {
        // Emptying the composers layer blocks saving and reports under that layer's collaborators
        // path.
        val state = withVocalistShare("100").replaceCollaborators("composers", emptyList())
        assertFalse(state.canSave)
        assertEquals(listOf("Add at least one collaborator"), state.fieldErrors["layers.composers.collaborators"])
    }

    @Test
    fun percentagesAllowAtMostFourDecimals() {
        val state = withVocalistShare("100.00001")
        // Five decimal places are rejected, and the error key names the layer and collaborator
        // index 0.
        assertEquals(listOf("Use 0 to 100 with at most four decimal places"), state.fieldErrors["layers.vocalists.collaborators.0.percentage"])
    }

    @Test
    fun theSaveRequestListsEveryLayerInOrder() {
        // Even an empty editor lists every layer in the canonical order and carries the revision
        // it was given.
        val request = RightsEditorState.empty("trk_1", revision = 4).saveRequest()
        assertEquals(4, request.revision)
        assertEquals(ReleaseDraftTrackRightLayers.all, request.layers.map { it.layer })
    }

    @Test
    fun onlySavedAdvancesTheRevision() {
        val saving = withVocalistShare("100").beginSave()
        // A Stale(9) reply leaves revision 3 as it was and records the newer revision in the save
        // state.
        assertEquals(3, saving.applyServerResult(DistributionMutationResult.Stale(9)).revision)
        assertEquals(RightsSaveState.Stale(9), saving.applyServerResult(DistributionMutationResult.Stale(9)).saveState)
    }
}
