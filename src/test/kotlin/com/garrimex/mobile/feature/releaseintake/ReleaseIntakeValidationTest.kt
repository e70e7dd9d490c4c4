/*
 * Tests the release-intake validation helpers: share strings parsed into fixed-point units, split
 * validation, KBZ Pay number normalisation, signature checks and whole-draft validation.
 * validateIntakeSplit and validateReleaseIntake return a map from field key to messages, and an
 * empty map means the input is valid.
 */
package com.garrimex.mobile.feature.releaseintake

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ReleaseIntakeValidationTest {
    private var counter = 0
    private fun id() = "00000000-0000-4000-8000-%012d".format(++counter)

    @Test
    fun sharesAreFixedPointWithAtMostFourDecimals() {
        // One percent is 10,000 units, so "100" is 1,000,000 units and "12.5" is 125,000.
        assertEquals(1_000_000L, intakeShareUnits("100"))
        assertEquals(125_000L, intakeShareUnits("12.5"))
        // Rejected inputs give null: anything above 100, even by 0.0001; more than four decimal
        // places; and a leading zero such as "01".
        assertNull(intakeShareUnits("100.0001"))
        assertNull(intakeShareUnits("1.23456"))
        assertNull(intakeShareUnits("01"))
    }

    @Test
    fun defaultFiveNeedsTheFixedSharesInOrder() {
        // Builds the fixed DefaultFive split and fills in every recipient's name and role before
        // validating it.
        val split = intakeFixedSplit(IntakeSplitMode.DefaultFive, ::id).let { fixed ->
            fixed.copy(recipients = fixed.recipients.map { it.copy(name = "Name", role = "Role") })
        }
        assertTrue(validateIntakeSplit(split).isEmpty())
        // Reversing the recipients keeps the same shares in a different order, which is reported
        // under "recipients".
        val swapped = split.copy(recipients = split.recipients.reversed())
        assertEquals(listOf("Use the required fixed shares"), validateIntakeSplit(swapped)["recipients"])
    }

    @Test
    fun customSharesMustTotalExactlyOneHundred() {
        val split = IntakeSplit(
            IntakeSplitMode.Custom,
            listOf(IntakeRecipient(id(), "A", "Vocalist", "60"), IntakeRecipient(id(), "B", "Composer", "39.9999")),
        )
        assertEquals(listOf("Shares must total exactly 100%"), validateIntakeSplit(split)["total"])
        val fixed = split.copy(recipients = split.recipients.mapIndexed { i, r -> if (i == 1) r.copy(share = "40") else r })
        assertTrue(validateIntakeSplit(fixed).isEmpty())
    }

    @Test
    fun kbzPayNumbersAreNormalised() {
        // The +95 prefix, spaces and dash are stripped, so "+95 09-123" becomes "09123";
        // "+95912345" keeps 912345 and gains a leading 0.
        assertEquals("09123", normalizeIntakeKpay("+95 09-123"))
        assertEquals("0912345", normalizeIntakeKpay("+95912345"))
    }

    @Test
    fun aSingleTapIsNotASignature() {
        // Both points of the one stroke are the same, so the stroke has no length and is not a
        // signature; the stroke from x 0.1 to 0.9 passes.
        val tap = IntakeSignature(2f, listOf(listOf(IntakePoint(0.5f, 0.5f), IntakePoint(0.5f, 0.5f))))
        assertFalse(validIntakeSignature(tap))
        val line = IntakeSignature(2f, listOf(listOf(IntakePoint(0.1f, 0.5f), IntakePoint(0.9f, 0.5f))))
        assertTrue(validIntakeSignature(line))
    }

    @Test
    fun localReachMustDisableTheGlobalServices() {
        val draft = ReleaseIntakeDraft(distribution = IntakeDistribution(IntakeReach.Local, youtubeWhitelist = false, tiktokCopyrightManagement = true))
        assertEquals(listOf("Local services must be disabled"), validateReleaseIntake(draft, null)["distribution"])
    }
}
