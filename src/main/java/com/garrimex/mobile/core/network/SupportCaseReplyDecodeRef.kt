package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.SupportCaseThread
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to decodeSupportCaseThread rather than a separate reply decoder, so a reply response is
 * parsed as a full SupportCaseThread.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SupportCaseReplyDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodeSupportCaseThread",
        "decodeSupportCaseThread(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/SupportCaseThread;",
        0
    ),
    Function1<String, SupportCaseThread> {
    override fun invoke(json: String): SupportCaseThread = (receiver as GrowthSupportJson).decodeSupportCaseThread(json)
}
