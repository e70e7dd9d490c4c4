/*
 * Groups list indexes into chunks of eight: indexes 0 to 7 map to 0 and 8 to 15 map to 1.
 */
package com.garrimex.mobile.feature.terms

private object ReadyTermsChunkIndex : (Int) -> Int {
    override fun invoke(index: Int): Int = index / 8
}
