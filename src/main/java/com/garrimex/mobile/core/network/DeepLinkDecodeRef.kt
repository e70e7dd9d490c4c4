package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.DeepLinkResolution
import com.garrimex.mobile.feature.growth.GrowthSupportJson
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Name and descriptor feed reflection and equality; renaming decodeDeepLink or changing its
 * signature means updating both strings here.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DeepLinkDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodeDeepLink",
        "decodeDeepLink(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/DeepLinkResolution;",
        0
    ),
    Function1<String, DeepLinkResolution> {
    override fun invoke(json: String): DeepLinkResolution = (receiver as GrowthSupportJson).decodeDeepLink(json)
}
