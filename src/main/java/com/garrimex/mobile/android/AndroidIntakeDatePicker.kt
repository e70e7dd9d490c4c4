package com.garrimex.mobile.android

import android.app.DatePickerDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.garrimex.mobile.feature.releaseintake.IntakeDatePicker
import java.time.LocalDate

// Picks a release-intake date through the platform date dialog, styled by IntakeDatePickerTheme.
// Confirming passes the chosen day to onPicked as ISO yyyy-MM-dd; an unparseable initial date falls back to today.
@Composable
fun rememberAndroidIntakeDatePicker(): IntakeDatePicker {
    val context = LocalContext.current
    // Keyed on the context, so the dialog is always built against the current context.
    return remember(context) {
        object : IntakeDatePicker {
            override fun show(initialIsoDate: String?, onPicked: (String) -> Unit) {
            val initial = runCatching { LocalDate.parse(initialIsoDate) }.getOrNull() ?: LocalDate.now()
            DatePickerDialog(
                context,
                R.style.IntakeDatePickerTheme,
                { _, year, month, dayOfMonth ->
                    onPicked(LocalDate.of(year, month + 1, dayOfMonth).toString())
                },
                initial.year,
                initial.monthValue - 1,
                initial.dayOfMonth,
            ).show()
            }
        }
    }
}
