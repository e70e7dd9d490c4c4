package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloSkeletonBlock

/** One placeholder block of the given height and shape. */
@Composable
internal fun Skeleton(
    modifier: Modifier = Modifier,
    height: Dp = 16.dp,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    MeloSkeletonBlock(modifier.height(height), shape)
}
