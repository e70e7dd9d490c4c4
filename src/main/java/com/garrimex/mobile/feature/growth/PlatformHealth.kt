/*
 * Enumerates three health states a platform can report, with Unknown as its own value.
 */
package com.garrimex.mobile.feature.growth

enum class PlatformHealth {
    Healthy,
    Attention,
    Unknown
}
