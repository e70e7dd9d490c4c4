package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.DeepLinkResolution
import com.garrimex.mobile.feature.companion.CompanionJson
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * decodeDeepLink takes only the JSON string, so invoke forwards its one argument unchanged with no
 * default filled in.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class ResolveDeepLinkFunction(
  boundReceiver: Any,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeDeepLink",
    "decodeDeepLink(Ljava/lang/String;)Lcom/garrimex/mobile/feature/companion/DeepLinkResolution;",
    0,
  ),
  (String) -> DeepLinkResolution {
  override fun invoke(json: String): DeepLinkResolution = (receiver as CompanionJson).decodeDeepLink(json)
}
