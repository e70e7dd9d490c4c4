/*
 * Exposes the component's loadOptions as a no-argument function through Kotlin delegation.
 */
package com.garrimex.mobile.feature.releaseintake

internal class IntakeStartScreenLoadOptions(
    component: ReleaseIntakeComponent,
) : () -> Unit by component::loadOptions
