package com.garrimex.mobile.core.auth

import kotlin.text.Regex

/**
 * Must match fully: "ma_", dot-free part, one dot, base64url characters.
 */
private val ACCESS_TOKEN_PATTERN = Regex("^ma_[^.]+\\.[A-Za-z0-9_-]+$")

private val REFRESH_TOKEN_PATTERN = Regex("^mr_[^.]+\\.[A-Za-z0-9_-]+$")
