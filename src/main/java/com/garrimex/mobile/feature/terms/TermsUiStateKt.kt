/*
 * Defines the user-facing notice text for a terms version change.
 */
@file:JvmName("TermsUiStateKt")

package com.garrimex.mobile.feature.terms

internal const val TERMS_VERSION_CHANGED_MESSAGE: String = "The terms changed. Review the current version before accepting."
