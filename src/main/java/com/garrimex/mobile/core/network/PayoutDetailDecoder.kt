/*
 * Forwards each string to FinanceJson.decodePayoutDetail and returns the resulting FinancePayout,
 * using the instance bound at construction.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.FinancePayout

private class PayoutDetailDecoder(json: FinanceJson) : (String) -> FinancePayout by json::decodePayoutDetail
