/*
 * Tests ReleaseIntakeJson.freeze, which turns a draft and a client submission id into a JSON
 * string. The fixture draft is signed and accepted, lists its term ids out of order, and uses a
 * new payout account whose number includes a country prefix, a space and a dash. The tests parse
 * the string back to check normalisation, ordering and omitted fields, and check that an invalid
 * id or a missing signature makes freeze throw.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ReleaseIntakeFrozenPayloadTest {
    private val submissionId = "00000000-0000-4000-8000-000000000001"
    private val draft = ReleaseIntakeDraft(
        supplierName = "Label",
        releaseTitle = "Title",
        tracks = listOf(IntakeTrack("00000000-0000-4000-8000-000000000002", title = "Title")),
        payment = IntakePayment(IntakePaymentMode.New, newAccount = IntakeNewAccount(accountHolderName = "Holder", accountNumber = "+95 09-123")),
        agreement = IntakeAgreement(
            version = "v1",
            termIds = setOf("b", "a"),
            allTermsAccepted = true,
            signature = IntakeSignature(2f, listOf(listOf(IntakePoint(0.1f, 0.5f), IntakePoint(0.9f, 0.5f)))),
        ),
    )

    @Test
    fun equalDraftsFreezeToTheSameString() {
        // The two sets are equal but built in a different order; identical output shows that the
        // order of the term ids does not reach the string.
        val reordered = draft.copy(agreement = draft.agreement.copy(termIds = setOf("a", "b")))
        assertEquals(ReleaseIntakeJson.freeze(draft, submissionId), ReleaseIntakeJson.freeze(reordered, submissionId))
    }

    @Test
    fun kbzPayNumberIsNormalisedAndNricLeftOut() {
        val wire = Json.parseToJsonElement(ReleaseIntakeJson.freeze(draft, submissionId)).jsonObject
        val account = wire.getValue("payment").jsonObject.getValue("new_account").jsonObject
        // "+95 09-123" is frozen as "09123".
        assertEquals("09123", account.getValue("account_number").jsonPrimitive.content)
        // The new_account object has no account_nric key at all.
        assertFalse(account.containsKey("account_nric"))
        // Term ids are written sorted, a then b, whatever the set order.
        assertEquals(listOf("a", "b"), wire.getValue("agreement").jsonObject.getValue("term_ids").jsonArray.map { it.jsonPrimitive.content })
        assertEquals(submissionId, wire.getValue("client_submission_id").jsonPrimitive.content)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aNonUuidSubmissionIdIsRejected() {
        // The submission id must be a UUID; any other string makes freeze throw.
        ReleaseIntakeJson.freeze(draft, "not-a-uuid")
    }

    @Test(expected = IllegalArgumentException::class)
    fun anUnsignedDraftCannotBeFrozen() {
        // With the signature set to null the draft cannot be frozen.
        ReleaseIntakeJson.freeze(draft.copy(agreement = draft.agreement.copy(signature = null)), submissionId)
    }
}
