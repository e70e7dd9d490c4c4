/*
 * Decodes a Boolean only from an unquoted JSON true or false and writes it back as a plain
 * boolean. The text form and JSON null are refused rather than coerced, and a decoder of another
 * format skips the check.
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
import kotlinx.serialization.json.booleanOrNull

/**
 * Accepts only a JSON true or false literal: quoted "true", numbers and null fail decoding.
 */
object StrictBooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.garrimex.mobile.core.model.StrictBoolean", PrimitiveKind.BOOLEAN)

    override fun deserialize(decoder: Decoder): Boolean {
        val jsonDecoder = decoder as? JsonDecoder ?: return decoder.decodeBoolean()
        val element = jsonDecoder.decodeJsonElement()
        val primitive = element as? JsonPrimitive
        // booleanOrNull reads only the text, so without the isString test a quoted "true" would
        // pass.
        if (primitive == null || primitive.isString) throw SerializationException("Expected a JSON boolean")
        // Numbers and JsonNull reach here; their text is not true or false, so this throws.
        return primitive.booleanOrNull ?: throw SerializationException("Expected a JSON boolean")
    }

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeBoolean(value)
    }
}
