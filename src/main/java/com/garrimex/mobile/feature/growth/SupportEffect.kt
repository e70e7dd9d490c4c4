/*
 * Declares one side effect: creating a support case from a draft, key optional.
 */
package com.garrimex.mobile.feature.growth

sealed interface SupportEffect { data class CreateCase(val draft: SupportCaseDraft, val operationKey: String?) : SupportEffect }
