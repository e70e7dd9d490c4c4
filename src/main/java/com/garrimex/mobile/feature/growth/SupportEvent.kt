/*
 * Events for the support form: field edits and Submit, then outcomes that each carry an operation
 * key.
 */
package com.garrimex.mobile.feature.growth

sealed interface SupportEvent {
    data class SubjectChanged(val value: String) : SupportEvent
    data class BodyChanged(val value: String) : SupportEvent
    data class CategoryChanged(val value: String) : SupportEvent
    data object Submit : SupportEvent
    data class OperationStarted(val operationKey: String) : SupportEvent
    /**
     * fields maps a field name to its error messages; message describes the failure as a whole.
     */
    data class ValidationFailed(val operationKey: String, val fields: Map<String, List<String>>, val message: String) : SupportEvent
    data class Created(val operationKey: String, val supportCase: SupportCase) : SupportEvent
    /**
     * Unless a message is passed, the default asks for a retry with the same key.
     */
    data class Failed(val operationKey: String, val message: String = "Support request was not confirmed. Retry with the same key.") : SupportEvent
}
