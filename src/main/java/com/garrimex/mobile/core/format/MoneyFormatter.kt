package com.garrimex.mobile.core.format

import com.garrimex.mobile.core.model.Money

internal val DECIMAL = Regex("^-?[0-9]+(?:\\.[0-9]+)?$")

// Rounding to whole MMK happens only after the complete decimal string has parsed.
object MoneyFormatter {
    fun format(money: Money): String {
        val amount = ParsedDecimal.parse(money.amount)
        // MMK is shown rounded to whole units; other currencies keep their digits unrounded.
        return if (money.currency == "MMK") {
            // A negative amount that rounds to "0" prints without a sign, e.g. "-0.4" gives "MMK
            // 0".
            val value = amount.roundedWholeHalfUp()
            "${if (amount.negative && value != "0") "−" else ""}MMK ${value.grouped()}"
        } else {
            "${if (amount.negative && !amount.isZero()) "−" else ""}${money.currency} ${amount.unsignedOriginal}"
        }
    }
}

// Adds one to a string of decimal digits.
internal fun String.incrementDecimal(): String {
    val chars = toCharArray()
    var index = lastIndex
    var carry = 1
    while (index >= 0 && carry > 0) {
        val next = chars[index] - '0' + carry
        chars[index] = ('0'.code + next % 10).toChar()
        carry = next / 10
        index -= 1
    }
    // A carry out of the top digit adds a leading one: "999" becomes "1000".
    return if (carry == 1) "1${chars.concatToString()}" else chars.concatToString()
}

// Inserts thousands separators into a string of digits.
internal fun String.grouped(): String {
    if (length <= 3) return this
    // The leading group takes the remainder digits: "1234567" gives "1,234,567".
    val first = length % 3
    return buildString {
        if (first != 0) append(this@grouped.substring(0, first))
        var index = first
        while (index < this@grouped.length) {
            if (isNotEmpty()) append(',')
            append(this@grouped.substring(index, index + 3))
            index += 3
        }
    }
}
