package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PromotionDetail
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Nothing is caught here, so whatever decodePromotionDetail throws for the given JSON reaches the
 * caller of invoke unchanged.
 */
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
