package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.PlatformRate
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor shows an erased List return; the PlatformRate element type comes only from the
 * Function1 type argument.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PlatformRatesDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodePlatformRates",
        "decodePlatformRates(Ljava/lang/String;)Ljava/util/List;",
        0
    ),
    Function1<String, List<PlatformRate>> {
    override fun invoke(json: String): List<PlatformRate> = (receiver as GrowthSupportJson).decodePlatformRates(json)
}
