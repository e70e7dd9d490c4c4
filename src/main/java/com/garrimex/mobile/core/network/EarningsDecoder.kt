/*
 * Binds FinanceJson.decodeEarnings into a string-to-EarningsSummary function and fixes the
 * FinanceJson instance at construction.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.EarningsSummary
import com.garrimex.mobile.feature.finance.FinanceJson

private class EarningsDecoder(json: FinanceJson) : (String) -> EarningsSummary by json::decodeEarnings
