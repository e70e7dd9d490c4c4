/*
 * Lists the two kinds of problem a terms screen can report.
 */
package com.garrimex.mobile.feature.terms

enum class TermsProblem { Network, Unexpected }
