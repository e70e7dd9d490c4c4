package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.GarriMexRadii
import com.garrimex.mobile.core.ui.MeloGlassSurface

/** The glass card that frames account and inbox panels; the content sets its own padding. */
@Composable
internal fun AccountGlassCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    MeloGlassSurface(
        modifier = modifier,
        shape = RoundedCornerShape(GarriMexRadii.card),
        content = content,
    )
}
