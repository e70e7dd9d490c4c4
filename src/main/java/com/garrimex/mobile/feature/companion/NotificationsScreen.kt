/*
 * Renders a notification inbox in Compose: a header, a row of category chips, status and retry
 * banners, and a lazy list that splits notifications into Today and Earlier groups. All inbox data
 * arrives through parameters, and every user action leaves through callbacks. The screen keeps
 * only its scroll positions, a transient message string and, when the caller supplies none, a
 * default category holder. Paging is driven both by a snapshotFlow that watches whether the "more"
 * item is the last visible one and by the Load more button itself; both request currentPage + 1.
 * Every visible string goes through localizedText, which picks Burmese when the locale code is
 * "my".
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.LocalStudioContentBottomInset
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.meloGoldReflection
import kotlin.time.Clock
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The defaults tie several parameters together. category uses categoryState unless it holds "all",
 * in which case it falls back to inbox.category; for example, "payment" gives "payment", while
 * "all" with inbox.category "release" gives "release". The default onCategoryChanged writes into
 * that same holder, and onRefreshInbox defaults to onRetry. onRead is the only parameter the
 * caller must supply.
 */
@Composable
fun NotificationsScreen(
    items: List<Notification>,
    workspaceName: String = "GARRIMEX",
    page: PageMeta? = null,
    unreadOnly: Boolean = false,
    onUnreadChanged: (Boolean) -> Unit = {},
    onPageRequested: (Int) -> Unit = {},
    pagedFailure: CompanionFailure? = null,
    onRetry: () -> Unit = {},
    loading: Boolean = false,
    categoryState: MutableState<String> = remember { mutableStateOf("all") },
    inbox: NotificationInboxState = NotificationInboxState(items = items, page = page),
    category: String = categoryState.value.takeIf { it != "all" } ?: inbox.category,
    onCategoryChanged: (String) -> Unit = { categoryState.value = it },
    onBack: () -> Unit = {},
    onSettings: () -> Unit = {},
    onMarkAll: () -> Unit = {},
    onRefreshInbox: () -> Unit = onRetry,
    failure: CompanionFailure? = null,
    onOpen: (Notification) -> Unit = {},
    onRead: (String) -> Unit,
) {
    val myanmar = LocalMeloStrings.current.locale == "my"
    val listState = rememberLazyListState()
    var message by remember { mutableStateOf<String?>(null) }
    // The clock is read once per composition, so the grouping and each row's time label use the
    // same instant. Both filters take the same now and complementary predicates, so each item
    // lands in exactly one of today or earlier.
    val now = Clock.System.now()
    val today = items.filter { notificationIsToday(it.createdAt, now) }
    val earlier = items.filter { !notificationIsToday(it.createdAt, now) }
    // Jumps back to the top whenever the category key changes. It also runs once on first
    // composition.
    LaunchedEffect(category) {
        listState.scrollToItem(0)
    }
    // The long-running collector below reads this, so it always calls the newest callback without
    // restarting.
    val next by rememberUpdatedState(onPageRequested)
    // Requests the next page once the "more" item scrolls into view.
    LaunchedEffect(listState, page, loading, pagedFailure) {
        // The effect restarts when page, loading or pagedFailure change, so its guard reads
        // current values. On restart the flow emits its current value again, so a "more" item that
        // is still visible after a page lands asks for the following page. distinctUntilChanged
        // limits emissions to changes between visible and not visible. For example, on page 2 with
        // hasNextPage true, not loading and no failure, "more" becoming visible calls next(3).
        snapshotFlow {
            listState.layoutInfo.visibleItemsInfo.lastOrNull()?.key == "more"
        }
            .distinctUntilChanged()
            .collect { nearEnd ->
                if (nearEnd && page?.hasNextPage == true && !loading && pagedFailure == null) {
                    // page cannot be null here, because the hasNextPage == true check has already
                    // ruled null out.
                    next(page.currentPage + 1)
                }
            }
    }
    // The LazyColumn below takes weight(1f), so the header, chips and banners keep their natural
    // height and the list fills the rest.
    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Focused header: back · title · settings.
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            StudioBackButton(onBack)
            Text(
                localizedText(myanmar, "Notifications", "အသိပေးချက်များ"),
                Modifier.weight(1f).semantics { heading() },
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // 48 dp gives the icon-only button a full touch target.
            IconButton(
                onClick = onSettings,
                modifier = Modifier.size(48.dp).semantics {
                    contentDescription = "Notification settings"
                },
            ) {
                Icon(NotificationGlyphs.settings, null)
            }
        }

        // Mark-all lives on the Today heading row.
        // Category filter row, scrolls horizontally
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A chip is selected only when category equals its key exactly, so a category outside
            // these four keys leaves no chip highlighted.
            listOf(
                "all" to localizedText(myanmar, "All", "အားလုံး"),
                "payment" to localizedText(myanmar, "Payments", "ငွေပေးချေမှုများ"),
                "release" to localizedText(myanmar, "Releases", "ဖြန့်ချိမှုများ"),
                "takedown" to localizedText(myanmar, "Takedowns", "ရုပ်သိမ်းမှုများ"),
            ).forEach { (key, label) ->
                val selected = category == key
                // The selected chip gets the gold gradient with its reflection, and the others get
                // the glass card treatment.
                val chipBackground = if (selected) Modifier.background(DarkStudioPalette.goldGradient, CircleShape)
                    .meloGoldReflection(CircleShape) else Modifier.meloGlass(CircleShape, MeloGlassKind.Card)
                // The outer Box keeps a 48 dp minimum touch height, while the visible chip inside
                // is only 36 dp tall.
                Box(
                    Modifier.heightIn(min = 48.dp)
                        .selectable(selected = selected, onClick = { onCategoryChanged(key) }, role = Role.Tab)
                        .semantics { contentDescription = "$label notifications filter" },
                    contentAlignment = Alignment.Center,
                ) {
                    val textColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
                    Row(
                        Modifier.heightIn(min = 36.dp).then(chipBackground).padding(horizontal = 14.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, color = textColor, fontSize = 14.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
                        // A null unread count is treated as 0, which hides the badge. Only the
                        // "all" chip can show a badge.
                        val unread = inbox.unreadCount ?: 0
                        if (key == "all" && unread > 0) {
                            Text(
                                unread.toString(),
                                Modifier
                                    .background(textColor.copy(alpha = 0.14f), CircleShape)
                                    .padding(horizontal = 5.dp)
                                    .testTag("notification-all-unread"),
                                color = textColor,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
        // This note appears only when there is no scope, nothing is loading and no failure is
        // showing.
        if (!loading && failure == null && inbox.scope == null) {
            Text(
                localizedText(
                    myanmar,
                    "Showing your full inbox history. Category filters are unavailable right now.",
                    "အကြောင်းကြားချက် မှတ်တမ်းအားလုံးကို ပြသထားသည်။ လက်ရှိတွင် အမျိုးအစားစစ်ထုတ်မှု မရနိုင်သေးပါ။",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The banner's text and its button both depend on markAllExpired. An expired view offers a
        // refresh, and any other mark-all failure offers a retry of onMarkAll.
        if (inbox.markAllFailed) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (inbox.markAllExpired) localizedText(
                        myanmar,
                        "This inbox view expired. Refresh before marking it as read.",
                        "ဤမြင်ကွင်း သက်တမ်းကုန်ပါပြီ။ ဖတ်ပြီးဟု မမှတ်မီ ပြန်လည်ရယူပါ။",
                    ) else localizedText(
                        myanmar,
                        "Could not mark notifications as read.",
                        "ဖတ်ပြီးဟု မမှတ်သားနိုင်ပါ။",
                    ),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
                TextButton(
                    onClick = if (inbox.markAllExpired) onRefreshInbox else onMarkAll,
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Text(
                        if (inbox.markAllExpired) localizedText(myanmar, "Refresh inbox", "ပြန်လည်ရယူရန်") else localizedText(myanmar, "Retry mark all", "အားလုံး မှတ်ရန် ထပ်ကြိုးစားပါ"),
                    )
                }
            }
        }
        // readFailed holds the ID of the notification whose read call failed, and the retry sends
        // that same ID back to onRead.
        inbox.readFailed?.let { notificationId ->
            TextButton(
                onClick = { onRead(notificationId) },
                modifier = Modifier.heightIn(min = 48.dp),
            ) {
                Text(localizedText(myanmar, "Retry mark read", "ဖတ်ပြီး မှတ်ရန် ထပ်ကြိုးစားပါ"))
            }
        }
        // message is set only by tapping a notification that has no actionUrl.
        message?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        LazyColumn(
            Modifier.weight(1f).testTag("notification-list"),
            state = listState,
            contentPadding = PaddingValues(bottom = LocalStudioContentBottomInset.current + 40.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The order of these branches matters: a failure hides the list even when items exist,
            // and the full-size spinner appears only when there is nothing to show yet.
            if (failure != null) {
                item {
                    AccountGlassCard {
                        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text(
                                localizedText(myanmar, "This inbox view is unavailable.", "ဤအကြောင်းကြားချက်မြင်ကွင်းကို မရနိုင်ပါ။"),
                            )
                            Text(
                                localizedText(myanmar, "Try again or choose All to see your inbox history.", "ထပ်ကြိုးစားပါ သို့မဟုတ် မှတ်တမ်းအတွက် အားလုံးကို ရွေးပါ။"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            StudioPrimaryAction(localizedText(myanmar, "Retry", "ထပ်ကြိုးစားရန်"), onRetry)
                        }
                    }
                }
            } else if (loading && items.isEmpty()) {
                item { StudioLoadingContent() }
            } else if (items.isEmpty()) {
                item { NotificationInboxEmpty(category, onSettings) }
            } else {
                // The Today heading (groupIndex 0) is always emitted so the mark-all button stays
                // reachable. The Earlier heading appears only when it has items. For example, if
                // every item is from yesterday, the list shows a TODAY heading with mark-all, then
                // an EARLIER heading and its card.
                listOf("Today" to today, "Earlier" to earlier).forEachIndexed { groupIndex, (groupTitle, groupItems) ->
                    if (groupItems.isNotEmpty() || groupIndex == 0) {
                        // Stable keys let the lazy list keep each heading's identity when items
                        // move between groups.
                        item(key = "heading:$groupTitle") {
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    if (groupTitle == "Today") localizedText(myanmar, "TODAY", "ယနေ့")
                                    else localizedText(myanmar, "EARLIER", "ယခင်က"),
                                    Modifier.weight(1f).semantics { heading() },
                                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.84f),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    letterSpacing = 0.52.sp,
                                )
                                if (groupIndex == 0) {
                                    val unreadCount = inbox.unreadCount
                                    // An unknown unread count (null) still allows mark-all, while
                                    // an explicit 0 blocks it. For example, unreadCount 3 with
                                    // nothing pending, expired or acknowledged enables the button.
                                    val canMarkAll = !inbox.markAllPending &&
                                        !inbox.markAllExpired &&
                                        !inbox.allAcknowledged &&
                                        (unreadCount == null || unreadCount > 0)
                                    TextButton(
                                        onClick = onMarkAll,
                                        enabled = canMarkAll,
                                        modifier = Modifier.heightIn(min = 48.dp),
                                    ) {
                                        Text(
                                            if (inbox.markAllPending) {
                                                localizedText(myanmar, "Marking…", "မှတ်သားနေသည်…")
                                            } else {
                                                localizedText(myanmar, "Mark all as read", "အားလုံး ဖတ်ပြီးဟု မှတ်ရန်")
                                            },
                                            fontSize = 13.sp,
                                        )
                                    }
                                }
                            }
                        }
                        // Each group is a single lazy item that holds all of its rows, so rows
                        // inside a group are composed together rather than one by one.
                        if (groupItems.isNotEmpty()) item(key = "group:$groupTitle") {
                            AccountGlassCard(Modifier.fillMaxWidth()) {
                                Column(
                                    Modifier.padding(horizontal = 14.dp, vertical = 2.dp),
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    groupItems.forEachIndexed { rowIndex, notification ->
                                        if (rowIndex > 0) HorizontalDivider(
                                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f),
                                        )
                                        ActionNotificationItem(
                                            notification,
                                            now,
                                        ) {
                                        // The notification is always marked read first. Only then
                                        // does the code either open its destination or, when there
                                        // is no actionUrl, show the message.
                                        onRead(notification.id)
                                        if (notification.actionUrl != null) onOpen(notification)
                                        else message = localizedText(
                                            myanmar,
                                            "No linked destination is available for this notice.",
                                            "ဤအသိပေးချက်အတွက် ချိတ်ဆက်ထားသော နေရာ မရှိပါ။",
                                        )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only one footer is shown. A paging failure takes precedence over the loading-more
            // indicator, and that indicator takes precedence over Load more.
            if (pagedFailure != null) item {
                StudioPagedFailureNotice(pagedFailure, onRetry)
            } else if (loading && items.isNotEmpty()) {
                item {
                    StudioLoadingMoreContent()
                }
            } else if (page?.hasNextPage == true) {
                // This key must match the string that the snapshotFlow compares against, or
                // automatic paging stops firing.
                item(key = "more") {
                    TextButton(
                        onClick = { onPageRequested(page.currentPage + 1) },
                        modifier = Modifier.heightIn(min = 48.dp),
                    ) { Text(localizedText(myanmar, "Load more", "ထပ်မံ ရယူရန်")) }
                }
            }
        }
    }
}

/**
 * Empty state for the notification inbox. The action opens notification settings.
 */
@Composable
private fun NotificationInboxEmpty(category: String, onSettings: () -> Unit) {
    // Uses the same locale test as the screen, so the language matches the surrounding inbox.
    val myanmar = LocalMeloStrings.current.locale == "my"
    AccountGlassCard(Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                Modifier.size(64.dp).meloGlass(RoundedCornerShape(20.dp), MeloGlassKind.Card),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    NotificationGlyphs.bell,
                    null,
                    Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // In English, the headline names the category. Any category other than "all",
            // "payment" or "release" reads as takedown; for example, "release" gives "No release
            // updates yet". The Burmese headline ignores category.
            Text(
                if (myanmar) "အသိပေးချက် မရှိသေးပါ" else if (category == "all") "No notifications yet" else "No ${if (category == "payment") "payment" else if (category == "release") "release" else "takedown"} updates yet",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                if (myanmar) "ငွေပေးချေမှု၊ ဖြန့်ချိမှုနှင့် ရုပ်သိမ်းမှု အဆင့်များကို ဤနေရာတွင် ပြသပါမည်။"
                else "Payments, release updates and takedown steps will show up here.",
                modifier = Modifier.widthIn(max = 270.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )
            // The glass capsule keeps a 48 dp minimum height and routes to the same onSettings
            // callback as the header icon.
            TextButton(
                onClick = onSettings,
                shape = CircleShape,
                modifier = Modifier.heightIn(min = 48.dp).meloGlass(CircleShape, MeloGlassKind.Card),
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
            ) {
                Icon(NotificationGlyphs.settings, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(if (myanmar) "အသိပေးချက် ဆက်တင်များ" else "Notification settings")
            }
        }
    }
}

/**
 * Both strings are evaluated before the choice is made, and the flag alone decides which one is
 * returned.
 */
private fun localizedText(myanmar: Boolean, english: String, burmese: String) =
    if (myanmar) burmese else english
