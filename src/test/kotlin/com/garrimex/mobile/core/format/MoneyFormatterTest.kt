/*
 * Checks MoneyFormatter: MMK is rounded half up to whole units with grouped thousands, other
 * currencies keep their digits, and amounts that are not plain decimals throw.
 */
package com.garrimex.mobile.core.format

import com.garrimex.mobile.core.model.Money
import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyFormatterTest {
    @Test
    fun kyatRoundsHalfUpToWholeUnitsAndGroupsThousands() {
        assertEquals("MMK 1,234,568", MoneyFormatter.format(Money("MMK", "1234567.5")))
        assertEquals("MMK 1,000", MoneyFormatter.format(Money("MMK", "999.5")))
        assertEquals("MMK 2", MoneyFormatter.format(Money("MMK", "2.49")))
    }

    @Test
    fun aNegativeKyatAmountThatRoundsToZeroHasNoSign() {
        // A negative MMK amount that rounds to zero loses its sign, while real negatives put the
        // Unicode minus sign before the code.
        assertEquals("MMK 0", MoneyFormatter.format(Money("MMK", "-0.4")))
        assertEquals("−MMK 5", MoneyFormatter.format(Money("MMK", "-5")))
    }

    @Test
    fun otherCurrenciesKeepTheirDigitsUnrounded() {
        assertEquals("−USD 12.50", MoneyFormatter.format(Money("USD", "-12.50")))
        // Negative zero in USD also prints without a sign.
        assertEquals("USD 0.00", MoneyFormatter.format(Money("USD", "-0.00")))
    }

    @Test(expected = IllegalArgumentException::class)
    fun amountsOutsideThePlainDecimalShapeAreRejected() {
        MoneyFormatter.format(Money("MMK", "1e3"))
    }
}
