/*
 * Key function that returns null for any value it receives.
 */
package com.garrimex.mobile.feature.growth

private object NativePromotionNullKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
