/*
 * Decodes a string into PayoutDestinationHistory by forwarding invoke to
 * FinanceJson.decodePayoutDestinations on the bound instance.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.PayoutDestinationHistory

private class PayoutDestinationsDecoder(json: FinanceJson) : (String) -> PayoutDestinationHistory by json::decodePayoutDestinations
