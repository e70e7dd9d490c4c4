/*
 * Lists the four kinds of result a search can return.
 */
package com.garrimex.mobile.feature.companion

enum class SearchType {
    Release,
    Track,
    Help,
    Document,
}
