package com.garrimex.mobile.feature.growth

import com.garrimex.mobile.core.ui.MeloGlassTokens
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

/**
 * Parâmetros da [androidx.compose.ui.window.Dialog] para a promoção: sem a largura padrão da plataforma
 * e sem ajuste às barras do sistema.
 */
fun promotionDialogProperties(): DialogProperties =
    DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)

/**
 * Zera o escurecimento da janela do `Dialog` que contém esta composição enquanto ela estiver ativa,
 * restaurando o valor anterior ao sair, e devolve o fundo com [promotionSheetScrim].
 */
@Composable
fun promotionDialogScrim(): Modifier {
    val view = LocalView.current
    DisposableEffect(view) {
        // Walks up from this view through its parents to the first DialogWindowProvider; outside a
        // Dialog the window is null, so no dim is changed or restored.
        val window = generateSequence(view) { it.parent as? View }
            .filterIsInstance<DialogWindowProvider>()
            .firstOrNull()
            ?.window
        // Read before zeroing so that onDispose puts back the window's own dim.
        val dimBackup = window?.attributes?.dimAmount
        window?.setDimAmount(0f)
        onDispose {
            if (dimBackup != null) window?.setDimAmount(dimBackup)
        }
    }
    return Modifier.background(MeloGlassTokens.sheetScrim)
}
