/*
 * Picks a throwable's message for display, using defaultMessage when the message is null, empty or
 * only whitespace.
 */
package com.garrimex.mobile.feature.distribution

fun Throwable.toUploadMessage(defaultMessage: String): String =
    message?.takeIf { it.isNotBlank() } ?: defaultMessage
