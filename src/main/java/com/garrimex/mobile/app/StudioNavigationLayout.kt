/*
 * Lists three navigation layout sizes, in order from Compact through Medium to Expanded.
 */
package com.garrimex.mobile.app

enum class StudioNavigationLayout {
    Compact,
    Medium,
    Expanded,
}
