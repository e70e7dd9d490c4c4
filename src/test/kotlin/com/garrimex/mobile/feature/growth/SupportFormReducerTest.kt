/*
 * Tests SupportFormReducer.reduce, which takes a state and an event and returns a transition
 * holding the next state and an optional effect. The `filled` fixture is a complete draft that
 * already holds a pending idempotency key, so submitting it can produce a request.
 */
package com.garrimex.mobile.feature.growth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SupportFormReducerTest {
    private val filled = SupportUiState(
        draft = SupportCaseDraft(category = "release", subject = "Cover", body = "Please check"),
        pendingIdempotencyKey = "key-1",
    )

    @Test
    fun aBlankSubjectStopsTheSubmitWithAFieldError() {
        // A subject of one space counts as blank, so no effect is produced and the error is
        // attached to the Subject field.
        val transition = SupportFormReducer.reduce(filled.copy(draft = filled.draft.copy(subject = " ")), SupportEvent.Submit)
        assertNull(transition.effect)
        assertTrue(SupportField.Subject in transition.state.fieldErrors)
    }

    @Test
    fun aCompleteDraftSubmitsOnceWithThePendingKey() {
        val transition = SupportFormReducer.reduce(filled, SupportEvent.Submit)
        assertEquals(SupportEffect.CreateCase(filled.draft, "key-1"), transition.effect)
        // Submitting again from the in-flight state yields no effect, so a second tap sends no
        // second request.
        assertNull(SupportFormReducer.reduce(transition.state, SupportEvent.Submit).effect)
    }

    @Test
    fun aFailureKeepsTheKeyForTheRetry() {
        val inFlight = SupportFormReducer.reduce(filled, SupportEvent.Submit).state
        // The Failed event carries the key and a message. The state keeps the key, so a retry
        // reuses it.
        val failed = SupportFormReducer.reduce(inFlight, SupportEvent.Failed("key-1", "Not confirmed")).state
        assertEquals("key-1", failed.pendingIdempotencyKey)
        assertEquals("Not confirmed", failed.operationError)
    }
}
