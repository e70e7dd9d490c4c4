package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.TrustedDevice
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature names a raw List, because the JVM erases the TrustedDevice element type from
 * decodeSessions.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class SessionsFunction(
  boundReceiver: Any,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeSessions",
    "decodeSessions(Ljava/lang/String;)Ljava/util/List;",
    0,
  ),
  (String) -> List<TrustedDevice> {
  override fun invoke(json: String): List<TrustedDevice> = (receiver as CompanionJson).decodeSessions(json)
}
