/*
 * Tests `CoverCropState`, the immutable model behind the cover crop editor. Its geometry helpers
 * `rotateBy`, `zoomBy` and `panBy` keep their values within bounds. The `transition` method
 * returns the next state together with an operation id and, where needed, a picker request or an
 * export request. Late picker and upload events are matched against the pending or active
 * operation id, and a mismatched event returns the same state instance.
 */
package com.garrimex.mobile.feature.distribution

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class CoverCropStateTest {
    /**
     * A state that already has an asset, used as the starting point for exports.
     */
    private val picked = CoverCropState(assetUri = "content://cover", stage = DistributionUploadStage.Selected)

    @Test
    fun rotationStaysWithinOneTurn() {
        // 90 - 180 = -90 wraps to 270, and 270 + 90 = 360 wraps to 0.
        assertEquals(270, CoverCropState(rotationDegrees = 90).rotateBy(-180).rotationDegrees)
        assertEquals(0, CoverCropState(rotationDegrees = 270).rotateBy(90).rotationDegrees)
    }

    @Test
    fun zoomAndPanAreClamped() {
        // Zoom acts as a factor: 4 × 4 = 16 is held at the maximum of 8, and 2 × 0 = 0 is raised
        // to the minimum of 1.
        assertEquals(8f, CoverCropState(scale = 4f).zoomBy(4f).scale)
        assertEquals(1f, CoverCropState(scale = 2f).zoomBy(0f).scale)
        // A large pan leaves the centre at the bounds 1 and 0 instead of moving it past them.
        assertEquals(1f, CoverCropState().panBy(0.9f, -0.9f).centerX)
        assertEquals(0f, CoverCropState().panBy(0.9f, -0.9f).centerY)
    }

    @Test
    fun exportWithoutAnAssetRequestsThePicker() {
        // With no asset, an export asks for the picker instead of exporting, and it records the
        // operation id as the pending picker id so the picker result can be matched later.
        val transition = CoverCropState().transition(CoverCropEvent.ExportRequested)
        assertTrue(transition.requestPicker)
        assertNull(transition.exportRequest)
        assertEquals(transition.operationId, transition.state.pendingPickerOperationId)
    }

    @Test
    fun exportCarriesTheCropAndAnOperationId() {
        // The export moves the stage to Preparing, copies the scale of 2 into the request and
        // returns the active operation id.
        val transition = picked.zoomBy(2f).transition(CoverCropEvent.ExportRequested)
        assertEquals(DistributionUploadStage.Preparing, transition.state.stage)
        assertEquals(2f, transition.exportRequest!!.scale)
        assertEquals(transition.state.activeOperationId, transition.operationId)
    }

    @Test
    fun lateEventsOfAnotherOperationAreDropped() {
        val exporting = picked.transition(CoverCropEvent.ExportRequested).state
        // The event carries an id one below the active id, so `assertSame` requires the very same
        // state instance back.
        val late = CoverCropEvent.UploadIntentCreated(operationId = exporting.activeOperationId!! - 1)
        assertSame(exporting, exporting.transition(late).state)
        val current = CoverCropEvent.UploadIntentCreated(operationId = exporting.activeOperationId)
        // An event with the active id moves the stage to Uploading at zero progress.
        assertEquals(DistributionUploadStage.Uploading(0f), exporting.transition(current).state.stage)
    }

    @Test
    fun aStalePickerResultIsIgnored() {
        val waiting = CoverCropState().transition(CoverCropEvent.RequestPicker).state
        // The picker result names an id one above the pending id, so the state instance is
        // returned unchanged.
        val stale = CoverCropEvent.PickerResult("content://old", pickerOperationId = waiting.pendingPickerOperationId!! + 1)
        assertSame(waiting, waiting.transition(stale).state)
    }
}
