/*
 * Decodes an Int only from a bare JSON integer literal inside Int range and encodes it as a plain
 * Int; decoders of other formats use their own decodeInt.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

/**
 * Optional minus, then 0 or digits without a leading zero: "-12" and "0" match, while "012", "+5",
 * "1.0" and "1e3" do not.
 */
private val INTEGER_LITERAL = Regex("^-?(0|[1-9][0-9]*)$")

/**
 * Accepts only a bare JSON integer in Int range: quoted numbers, fractions, exponents and null fail.
 */
object StrictIntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.garrimex.mobile.core.model.StrictInt", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): Int {
        val jsonDecoder = decoder as? JsonDecoder ?: return decoder.decodeInt()
        val primitive = jsonDecoder.decodeJsonElement() as? JsonPrimitive
        // A quoted "5" fails on isString, and JsonNull fails the pattern because its text is null.
        if (primitive == null || primitive.isString || !INTEGER_LITERAL.matches(primitive.content)) {
            throw SerializationException("Expected a JSON integer")
        }
        // The pattern has no length limit, so "2147483648" matches, but toIntOrNull gives null and
        // this throws.
        return primitive.content.toIntOrNull() ?: throw SerializationException("JSON integer is out of range")
    }

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }
}
