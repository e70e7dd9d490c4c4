package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.TeamAccess
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and signature strings must match decodeTeamAccess exactly, because reflection and
 * reference equality rely on them.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class TeamAccessFunction(
  boundReceiver: Any,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeTeamAccess",
    "decodeTeamAccess(Ljava/lang/String;)Lcom/garrimex/mobile/feature/companion/TeamAccess;",
    0,
  ),
  (String) -> TeamAccess {
  override fun invoke(json: String): TeamAccess = (receiver as CompanionJson).decodeTeamAccess(json)
}
