package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloTypography

// Filter sheet body: title row, scrollable category and status chip groups,
// the count retry button, and the clear and show actions.
@Suppress("LongParameterList")
@Composable
fun ChatInboxSheetContent(
    my: Boolean,
    sheetVisible: MutableState<Boolean>,
    filters: MutableState<ChatFilters>,
    showError: MutableState<Boolean>,
    retryCount: MutableState<Int>,
    countState: MutableState<Int?>,
    onShow: (ChatFilters) -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 560.dp)
            .padding(horizontal = 20.dp)
            .padding(bottom = 34.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the title take the free width and pushes the close button to the
            // end.
            Text(                chatInboxText(my, "Filter conversations", "စကားဝိုင်း စစ်ထုတ်ရန်"),
                style = MeloTypography.sheetTitle,
                modifier = Modifier.weight(1f),
            )
            // Closing only hides the sheet. The filter selection in filters is left as it is.
            GrowthSheetClose(                contentDescription = chatInboxText(my, "Close filters", "ပိတ်ရန်"),
                onClicked = { sheetVisible.value = false },
            )
        }
        // With weight(1f) under the 560dp cap, only the chip groups scroll, so the title row and
        // the action row stay visible.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GrowthSheetFieldLabel(chatInboxText(my, "Category", "အမျိုးအစား"))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The FlowRow scope is passed so the chips are emitted as items of this row.
                    categoryChips(filters, my, this)
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GrowthSheetFieldLabel(chatInboxText(my, "Status", "အခြေအနေ"))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    statusChips(filters, my, this)
                }
            }

            if (showError.value) {
                // Retry only increments retryCount. No count is requested in this function.
                TextButton(
                    onClick = {
                        retryCount.value++
                    },
                ) {
                    Text(                        chatInboxText(my, "Count unavailable. Retry", "အရေအတွက် ပြန်ကြိုးစားရန်")
                    )
                }
            }
        }

        // Actions
        Row(
            Modifier
                .fillMaxWidth()
                .drawBehind {
                    // This draws a 1dp line across the row's top edge, above the 12dp top padding,
                    // to separate the actions from the scrolling content.
                    drawLine(
                        color = Color.White.copy(alpha = 0.1f),
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx(),
                    )
                }
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Clear resets filters to a fresh ChatFilters() but keeps the sheet open and does not
            // call onShow.
            GrowthSheetSecondary(                text = chatInboxText(my, "Clear", "ရှင်းရန်"),
                onClick = { filters.value = ChatFilters() },
                modifier = Modifier.width(110.dp),
            )
            // The primary button stays disabled while countState is null and shows the loading
            // label. Once a count arrives, it reads "Show" followed by the conversation count.
            GrowthSheetPrimary(                text = countState.value?.let { "${chatInboxText(my, "Show", "ပြရန်")} ${conversationCount(it, my)}" } ?: chatInboxText(my, "Loading count…", "ရယူနေသည်…"),
                onClick = { onShowClicked(onShow, filters, sheetVisible) },
                enabled = countState.value != null,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
