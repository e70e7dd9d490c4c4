package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.SupportCase
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wraps decodeSupportCase on the bound service as a one-argument function; the signature string
 * must follow that method's JVM descriptor.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SupportCaseDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodeSupportCase",
        "decodeSupportCase(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/SupportCase;",
        0
    ),
    Function1<String, SupportCase> {
    override fun invoke(json: String): SupportCase = (receiver as GrowthSupportJson).decodeSupportCase(json)
}
