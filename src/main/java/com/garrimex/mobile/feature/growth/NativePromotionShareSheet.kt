/*
 * Renders a share sheet for one promotion: a release header, the share URL with a copy button, a
 * horizontally scrollable row of destination buttons, and a feedback line. Taps call
 * PlatformActions.copy or shareTo, and the message each returns goes into one remembered feedback
 * state that the sheet shows at its bottom. Each ShareDestination entry gets a circular mark drawn
 * by PromotionShareMark. Two of those marks use vectors built on demand by promotionBrandVector,
 * and one uses a phone glyph that is built lazily once and reused.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.platform.PlatformActionResult
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.platform.ShareDestination
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloTypography
import com.garrimex.mobile.core.ui.meloGoldReflection
import com.garrimex.mobile.feature.studio.ManagedArtwork

/**
 * Shows the cover clipped to 8dp corners at coverSize, and a weighted text column that takes the
 * rest of the row after the 12dp gap. With shareSummary the title gets one line at 16sp, and the
 * artist line carries the destination count. Otherwise the title gets two lines at 17sp, and a
 * third line joins releaseType, when it is not null, with the count. For example, with 3
 * destinations, a locale other than "my" and releaseType "Single", the third line reads "Single ·
 * 3 platforms". The "my" locale builds the count text through strings.count instead.
 */
@Composable
fun PromotionReleaseIdentity(detail: PromotionDetail, coverSize: Dp, shareSummary: Boolean = false) { val strings = LocalMeloStrings.current; Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { Box(Modifier.size(coverSize).clip(RoundedCornerShape(8.dp))) { ManagedArtwork(detail.hero, Modifier.fillMaxSize()) }; Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) { Text(detail.title, maxLines = if (shareSummary) 1 else 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium.copy(fontSize = if (shareSummary) 16.sp else 17.sp)); val destinations = if (strings.locale == "my") "ပလက်ဖောင်း ${strings.count(detail.destinations.size)} ခု" else "${detail.destinations.size} platforms"; Text(if (shareSummary) "${detail.artist} · $destinations" else detail.artist, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall); if (!shareSummary) Text(listOfNotNull(detail.releaseType, destinations).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) } } }

@Composable fun NativePromotionShareSheet(detail: PromotionDetail, actions: PlatformActions, close: () -> Unit) {
    // feedback holds the latest action message and starts as null, so no feedback text is shown
    // until the first copy or share.
    val copied = promotionText("Link copied", "လင့်ခ် ကူးယူပြီး"); val feedback = remember { mutableStateOf<String?>(null) }
    // close is handed both to the sheet and to the header's close button, so either path dismisses
    // the sheet the same way.
    PromotionNativeSheet(close, Modifier.testTag("muziclink-share-sheet"), false) {
        Row(verticalAlignment = Alignment.CenterVertically) { Text(promotionText("Share muziclink", "Muziclink မျှဝေရန်"), Modifier.weight(1f), style = MeloTypography.sheetTitle); PromotionSheetClose(promotionText("Close share", "မျှဝေမှု ပိတ်ရန်"), close) }
        // weight(1f) gives this column the height left under the header row, so only the body
        // scrolls and the title and close button stay in place. verticalScroll comes before
        // padding, so the 14dp top gap scrolls with the content.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(top = 14.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            PromotionReleaseIdentity(detail, 52.dp, shareSummary = true)
            // Start padding is 16dp and end padding only 6dp, so the copy pill sits close to the
            // right edge of the rounded field.
            Row(Modifier.fillMaxWidth().heightIn(min = 56.dp).background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(18.dp)).border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(18.dp)).padding(start = 16.dp, end = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(detail.shareUrl.removePrefix("https://"), Modifier.weight(1f), color = DarkStudioPalette.brandGoldLight, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp)); val copy = promotionText("Copy", "ကူးယူရန်")
                // The lambda is remembered with actions, detail and copied as keys, so it is
                // rebuilt whenever any of them changes and never captures a stale URL or label. A
                // Success result shows the copied label; any other result shows its own message.
                PromotionShareCopy(copy, remember(actions, detail, copied) { { val result = actions.copy(detail.shareUrl, "Muziclink"); feedback.value = if (result is PlatformActionResult.Success) copied else result.message } })
            }
            Column(Modifier.padding(top = 2.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                GrowthSheetFieldLabel(promotionText("Share to", "မျှဝေရန်"))
                // scrollWidth is the larger of the available width and 352dp. On wide screens the
                // row fills the width, and below 352dp it keeps 352dp and scrolls sideways. The
                // when in PromotionShareMark covers six entries with no else, so each weighted
                // column gets an equal share. At 352dp that is (352 − 5 × 8) / 6 = 52dp, the same
                // size as a mark. Every shareTo result message is written to feedback, whether it
                // succeeded or not.
                BoxWithConstraints(Modifier.fillMaxWidth()) { val scrollWidth = maxOf(maxWidth, 352.dp); Row(Modifier.horizontalScroll(rememberScrollState()).width(scrollWidth), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { ShareDestination.entries.forEach { target -> Column(Modifier.weight(1f).clickable(role = Role.Button, onClick = remember(actions, target, detail) { { feedback.value = actions.shareTo(target, detail.shareUrl, detail.title).message } }).testTag("muziclink-share-${target.name}"), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(7.dp)) { PromotionShareMark(target); Text(target.name, color = DarkStudioPalette.documentText, maxLines = 1, style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp)) } } } }
            }
            // The polite live region makes accessibility services announce each new feedback text
            // without interrupting current speech.
            feedback.value?.let { Text(it, Modifier.semantics { liveRegion = LiveRegionMode.Polite }, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/**
 * The outer Box is at least 48dp tall and holds the click handler, so the full touch area responds
 * even though the gold pill inside is only 44dp tall.
 */
@Composable private fun PromotionShareCopy(label: String, onClick: () -> Unit) { Box(Modifier.heightIn(min = 48.dp).clickable(role = Role.Button, onClick = onClick), contentAlignment = Alignment.Center) { Row(Modifier.heightIn(min = 44.dp).background(DarkStudioPalette.goldGradient, CircleShape).meloGoldReflection(CircleShape).padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) { PromotionGlyph("copy", Modifier.size(18.dp), MaterialTheme.colorScheme.onPrimary); Text(label, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp)) } } }

/**
 * The two-stop lists that repeat one color give a solid fill while keeping every branch a Brush.
 * Modifiers apply in order: clip, then background, then drawBehind. For Messenger the diagonal
 * rect, running from bottom-left to top-right with a stop at 0.6, is painted over the straight
 * gradient background. Every mark then gets a 1dp highlight line centred 0.5dp from the top, a
 * little brighter for More, and More alone gets a border. The Facebook vector is drawn at the full
 * 52dp and covers the white circle, while TikTok's is 26dp.
 */
@Composable private fun PromotionShareMark(target: ShareDestination) { val brush: Brush = when (target) { ShareDestination.Facebook -> listOf(Color(0xFFFFFFFF), Color(0xFFFFFFFF)).let { Brush.linearGradient(it) }; ShareDestination.Messenger -> listOf(Color(0xFF0A7CFF), Color(0xFFA033FF), Color(0xFFFF5C87)).let { Brush.linearGradient(it) }; ShareDestination.Viber -> listOf(Color(0xFF7360F2), Color(0xFF7360F2)).let { Brush.linearGradient(it) }; ShareDestination.Telegram -> listOf(Color(0xFF2AABEE), Color(0xFF2AABEE)).let { Brush.linearGradient(it) }; ShareDestination.TikTok -> listOf(Color(0xFF000000), Color(0xFF000000)).let { Brush.linearGradient(it) }; ShareDestination.More -> listOf(Color.White.copy(alpha = 0.16f), Color.White.copy(alpha = 0.06f)).let { Brush.verticalGradient(it) } }; Box(Modifier.size(52.dp).clip(CircleShape).background(brush).drawBehind { if (target == ShareDestination.Messenger) drawRect(Brush.linearGradient(0f to Color(0xFF0A7CFF), 0.6f to Color(0xFFA033FF), 1f to Color(0xFFFF5C87), start = Offset(0f, size.height), end = Offset(size.width, 0f))); drawLine(Color.White.copy(alpha = if (target == ShareDestination.More) 0.35f else 0.30f), Offset(0f, 0.5.dp.toPx()), Offset(size.width, 0.5.dp.toPx()), 1.dp.toPx()) }.then(if (target == ShareDestination.More) Modifier.border(1.dp, Color.White.copy(alpha = 0.12f), CircleShape) else Modifier), contentAlignment = Alignment.Center) { when (target) { ShareDestination.Facebook, ShareDestination.TikTok -> { val brandMark = remember(target) { promotionBrandVector(target) }; Image(rememberVectorPainter(brandMark), null, Modifier.size(if (target == ShareDestination.Facebook) 52.dp else 26.dp)) }; ShareDestination.Messenger -> ChatGlyph("chat", Modifier.size(22.dp), tint = Color.White); ShareDestination.Viber -> Icon(SharePhoneGlyph, null, Modifier.size(22.dp), tint = Color.White); ShareDestination.Telegram -> ChatGlyph("send", Modifier.size(22.dp), tint = Color.White); ShareDestination.More -> PromotionGlyph("share", Modifier.size(22.dp), Color.White) } } }

/**
 * Built on first access and reused after that. The path is only stroked, 1.8 units wide in a
 * 24-unit viewport with round caps and joins. Its black stroke is replaced by the white tint that
 * Icon applies where the glyph is used.
 */
private val SharePhoneGlyph by lazy { ImageVector.Builder("SharePhone", 24.dp, 24.dp, 24f, 24f).addPath(PathParser().parsePathString("M9.5 2.5H14.5A2.5 2.5 0 0 1 17 5V19A2.5 2.5 0 0 1 14.5 21.5H9.5A2.5 2.5 0 0 1 7 19V5A2.5 2.5 0 0 1 9.5 2.5ZM11 18.5h2").toNodes(), stroke = SolidColor(Color.Black), strokeLineWidth = 1.8f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round).build() }

/**
 * Builds a 48 × 48 vector named after the target. Only the Facebook and TikTok entries add paths,
 * so any other entry yields an empty vector. The caller wraps this in remember(target), so it runs
 * once per target for as long as that mark stays composed.
 */
private fun promotionBrandVector(target: ShareDestination): ImageVector {
    val builder = ImageVector.Builder(target.name, 48.dp, 48.dp, 48f, 48f)
    // The Facebook mark is a single filled path.
    when (target) { ShareDestination.Facebook -> builder.addPath(PathParser().parsePathString("M48 24C48 10.7453 37.2547 0 24 0C10.7453 0 0 10.7453 0 24C0 35.255 7.74912 44.6995 18.2026 47.2934V31.3344H13.2538V24H18.2026V20.8397C18.2026 12.671 21.8995 8.8848 29.9194 8.8848C31.44 8.8848 34.0637 9.18336 35.137 9.48096V16.129C34.5706 16.0694 33.5866 16.0397 32.3645 16.0397C28.4294 16.0397 26.9088 17.5306 26.9088 21.4061V24H34.7482L33.4013 31.3344H26.9088V47.8243C38.7926 46.3891 48.001 36.2707 48.001 24H48Z").toNodes(), fill = SolidColor(Color(0xFF0866FF))); ShareDestination.TikTok -> {
        // The TikTok mark is three filled paths stacked in the order they are added. Each later
        // path paints over the earlier ones where they overlap, so reordering these calls changes
        // the image.
        builder.addPath(PathParser().parsePathString("M34.3524 17.3269C37.4391 19.5413 41.2205 20.8442 45.3045 20.8442V12.9572C44.5316 12.9574 43.7607 12.8765 43.0045 12.7157V18.9239C38.9208 18.9239 35.1399 17.621 32.0524 15.4068V31.5017C32.0524 39.5533 25.5486 46.0798 17.5262 46.0798C14.5328 46.0798 11.7506 45.1716 9.43945 43.6141C12.0773 46.3208 15.7559 48 19.8257 48C27.8486 48 34.3528 41.4734 34.3528 33.4215V17.3269H34.3524V17.3269ZM37.1898 9.36999C35.6123 7.64045 34.5765 5.40535 34.3524 2.93435V1.91992H32.1728C32.7215 5.06056 34.5928 7.74374 37.1898 9.36999ZM14.5136 37.4356C13.6323 36.2759 13.156 34.8572 13.1581 33.3985C13.1581 29.716 16.1329 26.7302 19.8031 26.7302C20.487 26.7301 21.1669 26.8352 21.8188 27.0427V18.9795C21.057 18.8748 20.2882 18.8303 19.5197 18.8466V25.1226C18.8674 24.915 18.1872 24.8096 17.503 24.8103C13.8329 24.8103 10.8583 27.7957 10.8583 31.4787C10.8583 34.0828 12.3452 36.3373 14.5136 37.4356Z").toNodes(), fill = SolidColor(Color(0xFFFF004F)))
        builder.addPath(PathParser().parsePathString("M32.0539 15.4066C35.1414 17.6208 38.9223 18.9237 43.006 18.9237V12.7156C40.7265 12.2283 38.7085 11.0328 37.1912 9.36999C34.5941 7.74358 32.723 5.0604 32.1743 1.91992H26.4491V33.4212C26.4362 37.0936 23.4665 40.0672 19.8042 40.0672C17.6461 40.0672 15.7289 39.0348 14.5146 37.4356C12.3464 36.3373 10.8594 34.0826 10.8594 31.4788C10.8594 27.7962 13.8341 24.8104 17.5042 24.8104C18.2074 24.8104 18.8851 24.9203 19.5209 25.1228V18.8468C11.6394 19.0102 5.30078 25.473 5.30078 33.4214C5.30078 37.3892 6.87924 40.9861 9.4411 43.6143C11.7523 45.1716 14.5345 46.08 17.5278 46.08C25.5504 46.08 32.0541 39.5531 32.0541 31.5017V15.4066H32.0539Z").toNodes(), fill = SolidColor(Color.White))
        // The else branch adds nothing, which leaves the builder with no paths for the other
        // entries.
        builder.addPath(PathParser().parsePathString("M43.0051 12.7156V11.037C40.9495 11.0401 38.9343 10.4624 37.1903 9.36987C38.7342 11.0661 40.7671 12.2357 43.0051 12.7156ZM32.1734 1.91997C32.1211 1.61982 32.0809 1.3177 32.053 1.01443V0H24.148V31.5016C24.1354 35.1735 21.1658 38.1471 17.5033 38.1471C16.428 38.1471 15.4128 37.891 14.5137 37.4358C15.7279 39.0349 17.6452 40.0671 19.8033 40.0671C23.4652 40.0671 26.4354 37.0938 26.4482 33.4214V1.91997H32.1734ZM19.5203 18.8468V17.0598C18.8598 16.9692 18.1938 16.9237 17.5271 16.924C9.50383 16.9239 3 23.4508 3 31.5016C3 36.5491 5.55612 40.9974 9.44034 43.614C6.87848 40.986 5.30002 37.3889 5.30002 33.4213C5.30002 25.473 11.6385 19.0102 19.5203 18.8468Z").toNodes(), fill = SolidColor(Color(0xFF00F2EA))) }; else -> Unit }
    // build() freezes the builder into an immutable ImageVector, and the result is what the caller
    // remembers and paints.
    return builder.build()
}
