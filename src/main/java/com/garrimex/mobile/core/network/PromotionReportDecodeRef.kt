package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PromotionReport
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver is fixed at construction, so every call decodes the PromotionReport through that
 * same GrowthSupportJson instance.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PromotionReportDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodePromotionReport",
        "decodePromotionReport(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/PromotionReport;",
        0
    ),
    Function1<String, PromotionReport> {
    override fun invoke(json: String): PromotionReport = (receiver as GrowthSupportJson).decodePromotionReport(json)
}
