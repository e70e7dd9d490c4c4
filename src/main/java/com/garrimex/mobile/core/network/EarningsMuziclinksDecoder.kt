/*
 * Delegates string-to-EarningsMuziclinks decoding to decodeEarningsMuziclinks on the FinanceJson
 * supplied when the decoder is built.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.EarningsMuziclinks
import com.garrimex.mobile.feature.finance.FinanceJson

private class EarningsMuziclinksDecoder(json: FinanceJson) : (String) -> EarningsMuziclinks by json::decodeEarningsMuziclinks
