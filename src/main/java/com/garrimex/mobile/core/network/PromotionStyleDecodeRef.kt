package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PromotionStyleResult
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver cast in invoke always succeeds, because the only constructor stores a
 * GrowthSupportJson as the bound receiver.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PromotionStyleDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodePromotionStyle",
        "decodePromotionStyle(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/PromotionStyleResult;",
        0
    ),
    Function1<String, PromotionStyleResult> {
    override fun invoke(json: String): PromotionStyleResult = (receiver as GrowthSupportJson).decodePromotionStyle(json)
}
