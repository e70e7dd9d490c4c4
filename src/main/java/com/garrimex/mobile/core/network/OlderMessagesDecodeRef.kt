package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.ChatMessage
import com.garrimex.mobile.feature.growth.CursorPage
import com.garrimex.mobile.feature.growth.GrowthSupportJson
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Shares name, signature and receiver with the reply message references, so reference equality
 * treats them as the same function.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OlderMessagesDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodeChatMessages",
        "decodeChatMessages(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/CursorPage;",
        0
    ),
    Function1<String, CursorPage<ChatMessage>> {
    override fun invoke(json: String): CursorPage<ChatMessage> = (receiver as GrowthSupportJson).decodeChatMessages(json)
}
