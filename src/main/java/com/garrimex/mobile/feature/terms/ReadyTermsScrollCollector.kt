/*
 * Unpacks each emitted pair of index and offset and forwards both, in that order, to the scroll
 * callback.
 */
package com.garrimex.mobile.feature.terms

import kotlinx.coroutines.flow.FlowCollector

internal class ReadyTermsScrollCollector(
    private val onScrollChanged: (Int, Int) -> Unit,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (index, offset) = value
        onScrollChanged(index, offset)
    }
}
