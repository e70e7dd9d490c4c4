package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.ConnectedPlatformHealth
import com.garrimex.mobile.feature.growth.GrowthSupportJson
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference of arity 1 to decodeConnectedPlatforms on the given service; its name and JVM
 * signature must match that method exactly.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ConnectedPlatformsDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodeConnectedPlatforms",
        "decodeConnectedPlatforms(Ljava/lang/String;)Ljava/util/List;",
        0
    ),
    Function1<String, List<ConnectedPlatformHealth>> {
    override fun invoke(json: String): List<ConnectedPlatformHealth> = (receiver as GrowthSupportJson).decodeConnectedPlatforms(json)
}
