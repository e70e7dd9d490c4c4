/*
 * Two kinds of restore failure: Network and Unexpected.
 */
package com.garrimex.mobile.app

enum class RestoreProblem { Network, Unexpected }
