package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PromotionDetail
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Nothing is caught here, so whatever decodePromotionDetail throws for the given JSON reaches the
 * caller of invoke unchanged.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PromotionDetailDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodePromotionDetail",
        "decodePromotionDetail(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/PromotionDetail;",
        0
    ),
    Function1<String, PromotionDetail> {
    override fun invoke(json: String): PromotionDetail = (receiver as GrowthSupportJson).decodePromotionDetail(json)
}
