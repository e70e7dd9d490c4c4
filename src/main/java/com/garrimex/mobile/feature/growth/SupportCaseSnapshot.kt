/*
 * Mirrors a SupportCase as a kotlinx-serializable value; save copies a case in and restore
 * rebuilds it.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class SupportCaseSnapshot(
    val id: String,
    val source: String,
    val creatorId: String,
    val status: String,
    val createdAt: String
) {
    companion object {
        /**
         * Both save and restore pass the five fields positionally, so their order must match
         * SupportCase's constructor.
         */
        fun save(case: SupportCase) = SupportCaseSnapshot(case.id, case.source, case.creatorId, case.status, case.createdAt)
    }

    fun restore() = SupportCase(id, source, creatorId, status, createdAt)
}
