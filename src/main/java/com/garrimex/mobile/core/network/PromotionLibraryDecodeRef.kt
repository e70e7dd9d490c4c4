package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PromotionLibrary
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and flags 0 describe a plain one-parameter member call; invoke passes the JSON string
 * straight to decodePromotionLibrary.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PromotionLibraryDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodePromotionLibrary",
        "decodePromotionLibrary(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/PromotionLibrary;",
        0
    ),
    Function1<String, PromotionLibrary> {
    override fun invoke(json: String): PromotionLibrary = (receiver as GrowthSupportJson).decodePromotionLibrary(json)
}
