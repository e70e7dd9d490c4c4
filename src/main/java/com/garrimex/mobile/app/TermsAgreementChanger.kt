/*
 * Forwards each Boolean agreement value to RootComponent.onTermsAgreementChanged, unchanged.
 */
package com.garrimex.mobile.app

private class TermsAgreementChanger(
    private val root: RootComponent,
) : (Boolean) -> Unit {
    override fun invoke(agreed: Boolean) = root.onTermsAgreementChanged(agreed)
}
