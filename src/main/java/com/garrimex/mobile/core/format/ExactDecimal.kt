/*
 * Does exact arithmetic on decimal strings, digit by digit, with no floating point:
 * multiplyInteger scales a plain decimal by a whole count, and fixed rounds a signed decimal half
 * up and adds thousands commas.
 */
package com.garrimex.mobile.core.format

object ExactDecimal {
    // Multiplies a non-negative decimal string by a whole number digit by digit, keeping the fraction length.
    fun multiplyInteger(value: String, units: Int): String? {
        // Bad input returns null rather than throwing: a count outside 0..100000, text over 100
        // characters, or anything but digits with an optional fraction.
        if (units !in 0..100_000 || value.length > 100 || !Regex("^[0-9]+(?:\\.[0-9]+)?$").matches(value)) {
            return null
        }
        val fraction = value.substringAfter('.', "")
        // With the dot removed the digits form an integer scaled by 10^fraction.length, and the
        // dot goes back in at the end.
        val digits = value.replace(".", "")
        val product = StringBuilder()
        var carry = 0
        for (i in digits.indices.reversed()) {
            // For 1.25 × 3 the digits 125 give 15, then 7, then 3 from the right, so the product
            // is 375 and the result is 3.75.
            val next = (digits[i] - '0') * units + carry
            product.append(('0'.code + next % 10).toChar())
            carry = next / 10
        }
        while (carry > 0) {
            product.append(('0'.code + carry % 10).toChar())
            carry /= 10
        }
        val joined = product.reverse().toString().trimStart('0').ifEmpty { "0" }
            .padStart(fraction.length + 1, '0')
        return if (fraction.isEmpty()) joined
        else "${joined.dropLast(fraction.length)}.${joined.takeLast(fraction.length)}"
    }

    // Rounds half up to the given places and groups the integer part by thousands.
    fun fixed(value: String, places: Int = 2): String {
        require(places in 0..20 && value.matches(Regex("^-?[0-9]+(?:\\.[0-9]+)?$")))
        val digits = value.removePrefix("-")
        val beforeDot = digits.substringBefore('.').trimStart('0').ifEmpty { "0" }
        val afterDot = digits.substringAfter('.', "")
        val padded = afterDot.take(places).padEnd(places, '0')
        val scaled = beforeDot + padded
        // Only the first dropped digit decides: -1234.565 at 2 places scales to 123456, and the
        // next digit 5 lifts it to 123457, giving −1,234.57.
        val rounded = if ((afterDot.getOrNull(places) ?: '0') >= '5') {
            scaled.toCharArray().let { chars ->
                var index = chars.lastIndex
                var carry = 1
                // A carry out of the top digit adds a leading 1, so 9.995 becomes 1000 and shows
                // as 10.00.
                while (index >= 0 && carry == 1) {
                    val next = chars[index] - '0' + carry
                    chars[index] = ('0'.code + next % 10).toChar()
                    carry = next / 10
                    index -= 1
                }
                "${if (carry == 1) "1" else ""}${chars.concatToString()}"
            }
        } else {
            scaled
        }
        // A value that rounds to all zeros, such as -0.004, drops its minus sign.
        val isNonZero = rounded.any { it != '0' }
        val integer = if (places == 0) rounded else rounded.dropLast(places)
        val grouped = integer.reversed().chunked(3).joinToString(",").reversed()
        val fraction = if (places == 0) "" else ".${rounded.takeLast(places)}"
        return "${if (value.startsWith('-') && isNonZero) "−" else ""}$grouped$fraction"
    }
}
