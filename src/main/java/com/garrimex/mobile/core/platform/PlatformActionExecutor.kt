package com.garrimex.mobile.core.platform

/** The concrete side-effect boundary wrapped by [ValidatingPlatformActions]. */
interface PlatformActionExecutor : PlatformActions
