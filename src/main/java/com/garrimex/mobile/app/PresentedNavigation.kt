/*
 * Holds one NavigationPresentation in a mutable property that callers reassign.
 */
package com.garrimex.mobile.app

internal class PresentedNavigation(var value: NavigationPresentation)
