package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.ReadReceipt
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument reference to decodeReadReceipt; invoke casts the stored receiver back, which works
 * because the constructor only accepts a GrowthSupportJson.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ReadReceiptDecodeRef(service: GrowthSupportJson) :
    FunctionReferenceImpl(
        1,
        service,
        GrowthSupportJson::class.java,
        "decodeReadReceipt",
        "decodeReadReceipt(Ljava/lang/String;)Lcom/garrimex/mobile/feature/growth/ReadReceipt;",
        0
    ),
    Function1<String, ReadReceipt> {
    override fun invoke(json: String): ReadReceipt = (receiver as GrowthSupportJson).decodeReadReceipt(json)
}
