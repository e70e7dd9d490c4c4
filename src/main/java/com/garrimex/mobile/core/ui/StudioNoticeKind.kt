/*
 * Lists five notice states: loading, empty, error, information, success.
 */
package com.garrimex.mobile.core.ui

enum class StudioNoticeKind { Loading, Empty, Error, Information, Success }
