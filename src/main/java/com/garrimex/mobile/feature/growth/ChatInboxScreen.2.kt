package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.StudioPrimaryAction

/**
 * Thin accessors over MutableState. Reading value inside a composable subscribes that scope to
 * recomposition, and each write schedules recomposition of those readers.
 */
private fun readShowFilters(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
private fun writeShowFilters(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readFilters(state: androidx.compose.runtime.MutableState<ChatFilters>): ChatFilters = state.value
private fun readSelectedIndex(state: androidx.compose.runtime.MutableState<Int?>): Int? = state.value
private fun readShowCreate(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
private fun writeShowCreate(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readPage(state: androidx.compose.runtime.MutableState<Int>): Int = state.value
private fun writePage(state: androidx.compose.runtime.MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Icon-only round create button, tagged "chat-create" so UI tests can find it.
 */
@Composable
private fun CreateSupportButton(showSupportLabel: Boolean, onClick: () -> Unit) {
    // The label is empty, so the glyph's description is the button's only accessible text. Zero
    // padding keeps the 22dp glyph centred in the 48dp circle.
    StudioPrimaryAction(
        "",
        onClick,
        Modifier
            .size(48.dp)
            .testTag("chat-create"),
        leadingIcon = {
            ChatGlyph(
                "plus",
                Modifier.size(22.dp),
                chatInboxScreenText(showSupportLabel, "Create support request", "\u1021\u1000\u1030\u1021\u100a\u102e\u1010\u1031\u102c\u1004\u103a\u1038\u1001\u1036\u101b\u1014\u103a"),
                MaterialTheme.colorScheme.onPrimary
            )
        },
        shape = CircleShape,
        contentPadding = PaddingValues(0.dp)
    )
}
