/*
 * Renders a four-page authentication flow (welcome, sign-in, password recovery and recovery-sent)
 * from a SignInUiState, and reports every edit, focus change, page change and submission through
 * callbacks instead of keeping that state here. SignInScreen draws a backdrop first: poster media
 * on the welcome page, a brand mark on the other pages. Over it sits a scrollable glass card whose
 * body switches on state.page, and on top of both is a bar with the back and language controls.
 * Each text field reads from an OrderedInputBuffer that is edited on every keystroke and
 * reconciled with the state's value and revision after each composition. Focus moves both ways:
 * fields report when they gain focus, and an effect requests focus on whichever field the state
 * names.
 */
package com.garrimex.mobile.feature.auth

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import org.jetbrains.compose.resources.painterResource

import com.garrimex.mobile.core.ui.MeloBrandMark
import com.garrimex.mobile.core.ui.meloGlassSource
import com.garrimex.mobile.core.ui.MeloGlassSurface
import com.garrimex.mobile.core.ui.meloScreenMotion
import com.garrimex.mobile.core.ui.MeloScreenPresentation
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.OrderedInputBuffer
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioTextField
import com.garrimex.mobile.feature.account.LegalKind

import talrinia.shared.generated.resources.Res
import talrinia.shared.generated.resources.google_g
import talrinia.shared.generated.resources.turntable_poster

/**
 * Maps each page to a presentation keyed by its enum name, with a depth that rises along the flow:
 * Welcome 0, SignIn 1, Recovery 2, RecoverySent 3. For example, SignIn gives key "SignIn" and
 * depth 1. The when has no else branch, so adding a page will not compile until it is given a
 * depth here.
 */
internal fun AuthPage.motionPresentation(): MeloScreenPresentation = MeloScreenPresentation(
    key = name,
    depth = when (this) {
        AuthPage.Welcome -> 0
        AuthPage.SignIn -> 1
        AuthPage.Recovery -> 2
        AuthPage.RecoverySent -> 3
    },
)

/**
 * Default welcome media: the turntable poster, scaled to fit inside the modifier's bounds and
 * pinned to top-center. It has a null content description, so accessibility services treat it as
 * decorative. It takes reduceMotion so that it matches the (Modifier, Boolean) shape of
 * SignInScreen's welcomeMedia slot.
 */
@Composable
internal fun MeloWelcomePoster(
    modifier: Modifier,
    reduceMotion: Boolean,
) {
    Image(
        painter = painterResource(Res.drawable.turntable_poster),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        alignment = Alignment.TopCenter,
    )
}

/**
 * Stateless screen: every visible value comes from state, and every action goes out through a
 * callback. Each nullable callback both enables and reveals its control. With onPageChanged null,
 * the Get Started, Forgot password and Back to log in buttons disappear. With onRecoverySubmit
 * null, the send button disappears and the keyboard's Done action only clears focus. With onBack,
 * onGoogleSignIn, onLegal or onLocaleChanged null, the back button, the Google section, the legal
 * footnote or the language picker is hidden.
 */
@Composable
internal fun SignInScreen(
    state: SignInUiState,
    reduceMotion: Boolean,
    onEmailChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onPasswordVisibilityToggled: () -> Unit,
    onFocusChanged: (SignInField?) -> Unit,
    onSubmit: () -> Unit,
    onSheetEntranceConsumed: () -> Unit,
    modifier: Modifier = Modifier,
    onPageChanged: ((AuthPage) -> Unit)? = null,
    onLocaleChanged: ((String) -> Unit)? = null,
    onRecoverySubmit: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    onGoogleSignIn: (() -> Unit)? = null,
    onLegal: ((LegalKind) -> Unit)? = null,
    welcomeMedia: @Composable (Modifier, Boolean) -> Unit = { m, reduce -> MeloWelcomePoster(m, reduce) },
) {
    // Only the exact locale "my" switches labels to the alternate strings and their taller line
    // heights. Any other value, including a region-qualified tag, falls back to English.
    val isMyanmar = state.locale == "my"
    val localFocus = LocalFocusManager.current
    val palette = MaterialTheme.colorScheme
    // Keyed on the page, so leaving sign-in and coming back creates a new buffer seeded from the
    // state's current password and revision.
    val passwordBuffer = remember(state.page) { OrderedInputBuffer(state.password, state.passwordRevision) }
    // SideEffect runs after every successful composition, so the buffer receives the latest state
    // value and revision each time the screen recomposes. The field shows the buffer's value, not
    // state.password directly.
    SideEffect { passwordBuffer.reconcile(state.password, state.passwordRevision) }
    // The recovery page also passes emailFocus to AuthEmail, so one requester serves the email
    // field on both pages.
    val emailFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    // Re-runs whenever the requested field or the page changes. Only sign-in and recovery contain
    // fields, and recovery has no password field, so Password is honoured only on SignIn. A
    // requester must be attached to a composed field before requestFocus can succeed, and these
    // guards keep the call to the pages where that field exists. A null field requests nothing.
    LaunchedEffect(state.focusedField, state.page) {
        if (state.page == AuthPage.SignIn || state.page == AuthPage.Recovery) when (state.focusedField) {
            SignInField.Email -> emailFocus.requestFocus()
            SignInField.Password -> if (state.page == AuthPage.SignIn) passwordFocus.requestFocus()
            null -> Unit
        }
    }
    // Local to this screen rather than hoisted. While it is true, the backdrop blurs and a scrim
    // appears. Tapping the scrim, dismissing the picker or choosing a locale sets it back to
    // false.
    var languageOpen by remember { mutableStateOf(false) }
    // Off the welcome page, and with motion allowed, an infinite transition moves from 0 to -8
    // over 3,500 ms and then reverses, so one full up-and-down cycle takes 7 seconds. The value is
    // added to the brand mark's y offset in dp, lifting it by up to 8dp. The transition is created
    // only inside this branch, so entering the welcome page or turning on reduceMotion removes it
    // and the offset becomes 0.
    val discFloat = if (!reduceMotion && state.page != AuthPage.Welcome) {
        val infinite = rememberInfiniteTransition(label = "Melo disc")
        val floating by
            infinite.animateFloat(
                initialValue = 0f,
                targetValue = -8f,
                animationSpec = infiniteRepeatable(tween(3_500, easing = FastOutSlowInEasing), RepeatMode.Reverse),
                label = "Disc float",
            )
        floating
    } else {
        0f
    }
    // Runs on the first composition and again on every page change. It notifies the owner only
    // while state.sheetEntranceConsumed is still false.
    LaunchedEffect(state.page) { if (!state.sheetEntranceConsumed) onSheetEntranceConsumed() }
    // Navigation-bar and keyboard insets are applied before measuring. maxWidth therefore excludes
    // them, and an open keyboard reduces the height left for the scrolling card.
    BoxWithConstraints(modifier.fillMaxSize().navigationBarsPadding().imePadding()) {
        // Two width breakpoints. At 600dp or more, the card moves to center-end beside the mark.
        // At 840dp or more, the mark grows to 640dp and the card gains 56dp of end padding. For
        // example, at 700dp wide is true and large is false: the mark is 440dp, aligned
        // center-start and shifted 150dp right, and the card may be up to 492dp wide.
        val wide = maxWidth >= 600.dp
        val large = maxWidth >= 840.dp
        val poster = state.page == AuthPage.Welcome
        // Only this backdrop-and-card box blurs while the picker is open. The top bar and the
        // scrim are its siblings, so they stay sharp and can still be tapped.
        Box(
            Modifier.fillMaxSize()
                .then(if (languageOpen) Modifier.blur(16.dp) else Modifier),
            contentAlignment = Alignment.TopStart,
        ) {
            // Poster branch: the media fills the full width and the top 76% of the height, then
            // welcomeMediaBlend lightens it onto the background and fades its lower edge.
            // Brand-mark branch: on narrow screens the mark is anchored top-end and pushed 150dp
            // to the right, and on large screens it sits center-start, shifted 130dp left and
            // 112dp down. Both branches apply meloGlassSource to their backdrop element.
            if (poster) welcomeMedia(
                Modifier.fillMaxWidth().fillMaxHeight(0.76f).welcomeMediaBlend().meloGlassSource(),
                reduceMotion,
            )
            else MeloBrandMark(
                Modifier.size(if (large) 640.dp else 440.dp).align(if (wide) Alignment.CenterStart else Alignment.TopEnd)
                    .offset(x = if (large) (-130).dp else 150.dp, y = (if (large) 112.dp else 0.dp) + discFloat.dp)
                    .meloGlassSource(),
            )
            // Modifier order decides the geometry. The width cap comes before fillMaxWidth, so the
            // card fills up to 460dp, or 492dp when wide. The 16/72/16/28 padding is applied
            // outside verticalScroll, so it frames the scroll viewport instead of scrolling with
            // it. For example, on a 400dp screen the column content is 368dp wide.
            // meloScreenMotion receives the current page's key and depth.
            Column(
                Modifier.align(if (wide) Alignment.CenterEnd else Alignment.BottomCenter)
                    .padding(end = if (large) 56.dp else 0.dp)
                    .widthIn(max = if (wide) 492.dp else 460.dp)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 72.dp, end = 16.dp, bottom = 28.dp)
                    .verticalScroll(rememberScrollState())
                    .meloScreenMotion(state.page.motionPresentation(), reduceMotion)
                    .testTag("auth-card"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The panel gets an error border only for InvalidCredentials. That problem's text
                // appears under the password field, and AuthProblem skips it so the message is not
                // shown twice.
                MeloAuthPanel(welcome = poster, error = state.problem == SignInProblem.InvalidCredentials) {
                    Column(
                        Modifier,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                    // Exhaustive over the four pages; every branch places its views in the same
                    // 12dp-spaced column.
                    when (state.page) {
                        AuthPage.Welcome -> {
                            Text(
                                "MELO FOR ARTISTS",
                                color = palette.primary,
                                style = MaterialTheme.typography.labelLarge.copy(fontSize = 13.sp, lineHeight = 18.sp),
                            )
                            Text(
                                if (isMyanmar) "\u101e\u1004\u1037\u103a\u1002\u102e\u1010\u104a\n\u101e\u1004\u1037\u103a\u1021\u1014\u102c\u1002\u1010\u103a\u104a\n\u101e\u1004\u1037\u103a\u1005\u102d\u1010\u103a\u1010\u102d\u102f\u1004\u103a\u1038\u1000\u103b\u104b" else "Your Music,\nYour Career,\nYour Control.",
                                Modifier.semantics { heading() },
                                style = MaterialTheme.typography.headlineLarge.copy(
                                    fontSize = 34.sp,
                                    lineHeight = (if (isMyanmar) 56 else 36).sp,
                                ),
                            )
                            Text(
                                if (isMyanmar) "\u101e\u1004\u1037\u103a\u101e\u102e\u1001\u103b\u1004\u103a\u1038\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1005\u102e\u1019\u1036\u1015\u103c\u102e\u1038 \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1019\u103e\u102f\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1010\u1005\u103a\u1014\u1031\u101b\u102c\u1010\u100a\u103a\u1038\u1019\u103e\u102c \u1000\u103c\u100a\u1037\u103a\u101b\u103e\u102f\u101c\u102d\u102f\u1000\u103a\u1015\u102b\u104b"
                                else "Manage your releases, track performance, and stay connected to your music career — all in one place.",
                                color = palette.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyLarge.copy(lineHeight = (if (isMyanmar) 26 else 21).sp),
                            )
                            // The welcome page offers a way forward only when the owner can change
                            // pages.
                            if (onPageChanged != null) {
                                StudioPrimaryAction(
                                    if (isMyanmar) "\u1005\u1010\u1004\u103a\u1019\u100a\u103a" else "Get Started",
                                    { onPageChanged(AuthPage.SignIn) },
                                    Modifier.fillMaxWidth().clip(RoundedCornerShape(999.dp)).testTag("auth-get-started"),
                                )
                            }
                        }
                        // Sign-in page: heading, instructions, email field, password field,
                        // optional recovery link, problem notice, submit button, and an optional
                        // Google section.
                        AuthPage.SignIn -> {
                            Text(
                                if (isMyanmar) "\u1000\u103c\u102d\u102f\u1006\u102d\u102f\u1015\u102b\u101e\u100a\u103a" else "Welcome",
                                Modifier.semantics { heading() },
                                style = MaterialTheme.typography.headlineLarge.copy(
                                    fontSize = 34.sp,
                                    lineHeight = (if (isMyanmar) 52.0 else 37.4).sp,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = (-0.68).sp,
                                ),
                            )
                            Text(
                                if (isMyanmar) "Melo \u1021\u1016\u103d\u1032\u1037\u1019\u103e \u1015\u1031\u1038\u1011\u102c\u1038\u101e\u1031\u102c \u1021\u102e\u1038\u1019\u1031\u1038\u101c\u103a\u1014\u103e\u1004\u1037\u103a \u1005\u1000\u102c\u1038\u101d\u103e\u1000\u103a\u1016\u103c\u1004\u1037\u103a \u101d\u1004\u103a\u101b\u1031\u102c\u1000\u103a\u1015\u102b\u104b"
                                else "Log in with the email and password from the Melo team.",
                                color = palette.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyLarge.copy(lineHeight = (if (isMyanmar) 26 else 21).sp),
                            )
                            // ImeAction.Next with no Done handler: the keyboard's action key moves
                            // focus down to the password field.
                            AuthEmail(state, onEmailChanged, onFocusChanged, isMyanmar, ImeAction.Next, null, emailFocus)
                            // Reads the local buffer, so each keystroke is echoed at once instead
                            // of waiting for the state round trip.
                            val password = passwordBuffer.value
                            // The supporting text prefers the first password field error. If there
                            // is none, it shows safeProblemText, but only when the problem is
                            // InvalidCredentials. The keyboard's Done action runs the same
                            // clear-focus, report-null, submit sequence as the Log in button.
                            // While submitting, both the field and the visibility toggle are
                            // disabled.
                            StudioTextField(
                                password,
                                {
                                    // Updates the buffer before reporting upward, so the next
                                    // SideEffect reconcile sees the local edit already applied.
                                    passwordBuffer.edit(it)
                                    onPasswordChanged(it)
                                },
                                if (isMyanmar) "\u1005\u1000\u102c\u1038\u101d\u103e\u1000\u103a" else "Password",
                                Modifier.fillMaxWidth().focusRequester(passwordFocus)
                                    .onFocusChanged { if (it.hasFocus) onFocusChanged(SignInField.Password) },
                                enabled = !state.submitting,
                                supportingText = state.fieldErrors[SignInField.Password]?.firstOrNull()
                                    ?: state.safeProblemText.takeIf { state.problem == SignInProblem.InvalidCredentials },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = {
                                    localFocus.clearFocus()
                                    onFocusChanged(null)
                                    onSubmit()
                                }),
                                visualTransformation = if (state.passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                                trailingIcon = { IconButton(onPasswordVisibilityToggled, Modifier.size(48.dp), enabled = !state.submitting) {
                                    // The icon and its spoken description both describe the action
                                    // the tap will take, not the current state: Hide when visible,
                                    // Show when masked.
                                    Icon(if (state.passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility, if (state.passwordVisible) "Hide password" else "Show password", Modifier.size(18.dp))
                                } },
                                textStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium),
                                labelColor = AuthVisualTokens.fieldLabel,
                            )
                            // Clears focus before switching to recovery, so the keyboard closes.
                            // Unlike submit, it does not report a null focused field.
                            if (onPageChanged != null) {
                                TextButton({
                                    localFocus.clearFocus()
                                    onPageChanged(AuthPage.Recovery)
                                }, Modifier.align(Alignment.End).heightIn(min = 48.dp), contentPadding = PaddingValues(horizontal = 4.dp)) {
                                    Text(if (isMyanmar) "\u1005\u1000\u102c\u1038\u101d\u103e\u1000\u103a\u1019\u1031\u1037\u1014\u1031\u1015\u102b\u101e\u101c\u102c\u1038\u104b" else "Forgot password?")
                                }
                            }
                            // Placed between the recovery link and the submit button; see
                            // AuthProblem for which problems it shows.
                            AuthProblem(state)
                            // While submitting, the label changes to a progress wording and the
                            // button is disabled, which prevents a double submission. Clearing
                            // focus and reporting null before onSubmit makes the state's focused
                            // field match the closed keyboard.
                            StudioPrimaryAction(
                                if (isMyanmar) {
                                    if (state.submitting) "\u101d\u1004\u103a\u101b\u1031\u102c\u1000\u103a\u1014\u1031\u101e\u100a\u103a\u2026" else "\u101d\u1004\u103a\u101b\u1031\u102c\u1000\u103a\u1019\u100a\u103a"
                                } else {
                                    if (state.submitting) "Logging in…" else "Log in"
                                },
                                {
                                    localFocus.clearFocus()
                                    onFocusChanged(null)
                                    onSubmit()
                                },
                                Modifier.fillMaxWidth().heightIn(min = 54.dp).testTag("auth-submit"),
                                !state.submitting,
                                shape = CircleShape,
                            )
                            // The divider and the Google button appear together, and only when the
                            // owner supplies a Google handler.
                            if (onGoogleSignIn != null) {
                                Row(
                                    Modifier,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    HorizontalDivider(Modifier.weight(1f))
                                    Text(
                                        if (isMyanmar) "\u101e\u102d\u102f\u1037\u1019\u101f\u102f\u1010\u103a" else "or",
                                        color = palette.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                                    )
                                    HorizontalDivider(Modifier.weight(1f))
                                }
                                // Disabled during any submission and, like the Log in button,
                                // clears focus and reports null before starting.
                                AuthGoogleAction(
                                    if (isMyanmar) "Google \u1016\u103c\u1004\u1037\u103a \u101d\u1004\u103a\u101b\u1031\u102c\u1000\u103a\u101b\u1014\u103a" else "Continue with Google",
                                    !state.submitting,
                                    isMyanmar,
                                    {
                                        localFocus.clearFocus()
                                        onFocusChanged(null)
                                        onGoogleSignIn()
                                    },
                                )
                            }
                        }
                        // Recovery page: the email field uses Done, and onRecoverySubmit is passed
                        // as its handler, so pressing the keyboard's action key submits whenever
                        // that callback exists.
                        AuthPage.Recovery -> {
                            Text(
                                if (isMyanmar) "\u1005\u1000\u102c\u1038\u101d\u103e\u1000\u103a\u1019\u1031\u1037\u1014\u1031\u1015\u102b\u101e\u101c\u102c\u1038\u104b" else "Forgot password?",
                                Modifier.semantics { heading() },
                                style = MaterialTheme.typography.headlineLarge.copy(fontSize = 28.sp, lineHeight = (if (isMyanmar) 46 else 34).sp),
                            )
                            Text(
                                if (isMyanmar) "\u1021\u1000\u1031\u102c\u1004\u1037\u103a \u1021\u102e\u1038\u1019\u1031\u1038\u101c\u103a\u1000\u102d\u102f \u1011\u100a\u1037\u103a\u1015\u102b\u104b \u1005\u1000\u102c\u1038\u101d\u103e\u1000\u103a\u1015\u103c\u1014\u103a\u101c\u100a\u103a\u101e\u1010\u103a\u1019\u103e\u1010\u103a\u101b\u1014\u103a \u101c\u1004\u1037\u103a\u1001\u103a\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1015\u102b\u1019\u100a\u103a\u104b"
                                else "Enter your account email. We’ll send a link to reset your password.",
                                color = palette.onSurfaceVariant,
                            )
                            AuthEmail(state, onEmailChanged, onFocusChanged, isMyanmar, ImeAction.Done, onRecoverySubmit, emailFocus)
                            AuthProblem(state)
                            // The send button shares the submitting flag with sign-in: it shows a
                            // progress label and is disabled while a request is in flight.
                            if (onRecoverySubmit != null) {
                                StudioPrimaryAction(
                                    if (isMyanmar) {
                                        if (state.submitting) "\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1014\u1031\u101e\u100a\u103a\u2026" else "\u101c\u1004\u1037\u103a\u1001\u103a\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1019\u100a\u103a"
                                    } else {
                                        if (state.submitting) "Sending…" else "Send reset link"
                                    },
                                    {
                                        localFocus.clearFocus()
                                        onRecoverySubmit()
                                    },
                                    Modifier.fillMaxWidth(),
                                    !state.submitting,
                                    shape = CircleShape,
                                )
                            }
                        }
                        // Confirmation page with no inputs; its only action returns to sign-in.
                        AuthPage.RecoverySent -> {
                            Text(
                                if (isMyanmar) "\u1021\u102e\u1038\u1019\u1031\u1038\u101c\u103a\u1000\u102d\u102f \u1005\u1005\u103a\u1006\u1031\u1038\u1015\u102b" else "Check your email",
                                Modifier.semantics { heading() },
                                style = MaterialTheme.typography.headlineLarge.copy(fontSize = 28.sp, lineHeight = (if (isMyanmar) 46 else 34).sp),
                            )
                            Text(
                                if (isMyanmar) "\u1024\u1021\u102e\u1038\u1019\u1031\u1038\u101c\u103a\u1014\u103e\u1004\u1037\u103a \u1000\u102d\u102f\u1000\u103a\u100a\u102e\u101e\u1031\u102c Melo \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u101b\u103e\u102d\u1015\u102b\u1000 \u1005\u1000\u102c\u1038\u101d\u103e\u1000\u103a\u1015\u103c\u1014\u103a\u101c\u100a\u103a\u101e\u1010\u103a\u1019\u103e\u1010\u103a\u101b\u1014\u103a \u101c\u1004\u1037\u103a\u1001\u103a\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b"
                                else "If this email matches a Melo account, you’ll receive a password reset link. Check your inbox and spam folder.",
                                color = palette.onSurfaceVariant,
                            )
                            // Returns to the sign-in page, not to welcome, and needs page
                            // navigation to be enabled.
                            if (onPageChanged != null) {
                                StudioPrimaryAction(
                                    if (isMyanmar) "\u1015\u103c\u1014\u103a\u101d\u1004\u103a\u101b\u1031\u102c\u1000\u103a\u1019\u100a\u103a" else "Back to log in",
                                    { onPageChanged(AuthPage.SignIn) },
                                    Modifier.fillMaxWidth(),
                                    shape = CircleShape,
                                )
                            }
                        }
                    }
                    // The legal footnote appears only on sign-in and only when onLegal is given.
                    // It is one annotated string with two clickable link spans tagged "terms" and
                    // "privacy", and each span calls onLegal with its own kind. Both locales build
                    // the same sequence of lead-in, link, joiner, link and closing text.
                    if (state.page == AuthPage.SignIn && onLegal != null) {
                        val legalCoLinks = buildAnnotatedString {
                            append(
                                if (isMyanmar) "\u101d\u1004\u103a\u101b\u1031\u102c\u1000\u103a\u1001\u103c\u1004\u103a\u1038\u1016\u103c\u1004\u1037\u103a \u1000\u103b\u103d\u1014\u103a\u102f\u1015\u103a\u1010\u102d\u102f\u1037\u104f " else "By logging in, you agree to our ",
                            )
                            withLink(
                                LinkAnnotation.Clickable(
                                    "terms",
                                    TextLinkStyles(
                                        SpanStyle(
                                            color = palette.primary,
                                            textDecoration = TextDecoration.Underline,
                                        ),
                                    ),
                                ) { onLegal(LegalKind.Terms) },
                            ) { append(if (isMyanmar) "\u101d\u1014\u103a\u1006\u1031\u102c\u1004\u103a\u1019\u103e\u102f\u1005\u100a\u103a\u1038\u1019\u103b\u1009\u103a\u1038\u1019\u103b\u102c\u1038" else "Terms of Service") }
                            append(if (isMyanmar) " \u1014\u103e\u1004\u1037\u103a " else " and ")
                            withLink(
                                LinkAnnotation.Clickable(
                                    "privacy",
                                    TextLinkStyles(
                                        SpanStyle(
                                            color = palette.primary,
                                            textDecoration = TextDecoration.Underline,
                                        ),
                                    ),
                                ) { onLegal(LegalKind.Privacy) },
                            ) { append(if (isMyanmar) "\u1000\u102d\u102f\u101a\u103a\u101b\u1031\u1038\u1021\u1001\u103b\u1000\u103a\u1021\u101c\u1000\u103a\u1019\u1030\u101d\u102b\u1012" else "Privacy Policy") }
                            append(if (isMyanmar) " \u1000\u102d\u102f \u101e\u1018\u1031\u102c\u1010\u1030\u1015\u102b\u101e\u100a\u103a\u104b" else ".")
                        }
                        // Centered, with a 48dp minimum height so the inline links have a taller
                        // tap area.
                        Text(
                            legalCoLinks,
                            Modifier.fillMaxWidth().heightIn(min = 48.dp),
                            color = palette.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp, lineHeight = (if (isMyanmar) 21 else 18).sp),
                        )
                    }
                    }
                }
            }
        }
        // The top bar is drawn after the backdrop. Its zIndex of 3 keeps it above the scrim (2),
        // so the back button and picker stay usable while the scrim covers the card.
        Row(
            Modifier.zIndex(3f).fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // There is no back button on the welcome page. Elsewhere, the weighted spacer pushes
            // the picker to the end of the row. On welcome the row has no spacer, so the picker
            // sits at the start.
            if (!poster && onBack != null) {
                StudioBackButton(
                    {
                        localFocus.clearFocus()
                        onBack()
                    },
                    Modifier.testTag("auth-back"),
                )
                Spacer(Modifier.weight(1f))
            }
            // The picker's three callbacks open, dismiss, and select. Selecting forwards the
            // locale and then closes, so the overlay disappears after the choice.
            if (onLocaleChanged != null) {
                AuthLanguagePicker(
                    state.locale,
                    languageOpen,
                    reduceMotion,
                    { languageOpen = true },
                    { languageOpen = false },
                    {
                        onLocaleChanged(it)
                        languageOpen = false
                    },
                )
            }
        }
        // A full-screen scrim at 25% of the theme scrim color, placed between the card and the top
        // bar. A tap anywhere outside the top bar closes the picker.
        if (languageOpen) Box(Modifier.zIndex(2f).fillMaxSize().background(palette.scrim.copy(alpha = 0.25f)).clickable { languageOpen = false })
    }
}

/**
 * Wraps page content in a glass surface with 34dp rounded corners. When error is true, it adds a
 * 1dp error-colored border with the same shape. The welcome variant uses 22dp sides and a 20dp
 * bottom; the other pages use 20dp sides and a 22dp bottom. All pages have a 26dp top.
 */
@Composable
private fun MeloAuthPanel(
    error: Boolean = false,
    welcome: Boolean = false,
    content: @Composable () -> Unit,
) {
    val palette = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(34.dp)
    MeloGlassSurface(
        modifier = if (error) Modifier.border(1.dp, palette.error, shape) else Modifier,
        shape = shape,
    ) {
        Box(
            Modifier.fillMaxWidth()
                .padding(
                    start = if (welcome) 22.dp else 20.dp,
                    top = 26.dp,
                    end = if (welcome) 22.dp else 20.dp,
                    bottom = if (welcome) 20.dp else 22.dp,
                ),
        ) { content() }
    }
}

/**
 * Pill-shaped outlined button that draws two outlines. The first is a uniform 1dp border at 14%
 * foreground alpha (6% when disabled). The second, drawn after the content, is a 1dp outline whose
 * vertical gradient starts at 18% alpha (7% disabled) and fades to transparent by 18% of the
 * height. The result is a brighter rim along the top edge only. The Google logo is an Image, which
 * does not take the content color. Its alpha is therefore dropped to 0.38 when disabled, matching
 * the disabled text alpha.
 */
@Composable
private fun AuthGoogleAction(
    label: String,
    enabled: Boolean,
    myanmar: Boolean,
    onClick: () -> Unit,
) {
    val foreground = MaterialTheme.colorScheme.onSurface
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 54.dp)
            .clip(CircleShape)
            .drawWithContent {
                drawContent()
                drawOutline(
                    CircleShape.createOutline(size, layoutDirection, this),
                    Brush.verticalGradient(
                        0f to foreground.copy(alpha = if (enabled) 0.18f else 0.07f),
                        0.18f to Color.Transparent,
                    ),
                    style = Stroke(1.dp.toPx()),
                )
            }
            .testTag("auth-google"),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = foreground.copy(alpha = 0.07f),
            contentColor = foreground,
            disabledContainerColor = foreground.copy(alpha = 0.03f),
            disabledContentColor = foreground.copy(alpha = 0.38f),
        ),
        border = BorderStroke(
            1.dp,
            foreground.copy(alpha = if (enabled) 0.14f else 0.06f),
        ),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
    ) {
        Image(
            painter = painterResource(Res.drawable.google_g),
            contentDescription = null,
            modifier = Modifier.size(18.dp).graphicsLayer { alpha = if (enabled) 1f else 0.38f },
        )
        Spacer(Modifier.width(8.dp))
        Text(
            label,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = (if (myanmar) 28 else 24).sp,
            ),
        )
    }
}

/**
 * Email field shared by the sign-in and recovery pages. Its buffer is remembered with no key. The
 * two calls come from different branches of the page switch, so each page gets its own buffer, and
 * a page change starts a new one from state.email and its revision. Both keyboard handlers are
 * supplied; which one fires depends on the ime passed in. Next moves focus down. Done clears focus
 * and then runs onDone if it is present.
 */
@Composable
private fun AuthEmail(
    state: SignInUiState,
    onChange: (String) -> Unit,
    onFocus: (SignInField?) -> Unit,
    myanmar: Boolean,
    ime: ImeAction,
    onDone: (() -> Unit)? = null,
    requester: FocusRequester,
) {
    val focus = LocalFocusManager.current
    val buffer = remember { OrderedInputBuffer(state.email, state.emailRevision) }
    SideEffect { buffer.reconcile(state.email, state.emailRevision) }
    val value = buffer.value
    StudioTextField(
        value,
        {
            buffer.edit(it)
            onChange(it)
        },
        if (myanmar) "\u1021\u102e\u1038\u1019\u1031\u1038\u101c\u103a" else "Email",
        Modifier.fillMaxWidth().focusRequester(requester)
            .onFocusChanged { if (it.hasFocus) onFocus(SignInField.Email) },
        enabled = !state.submitting,
        supportingText = state.fieldErrors[SignInField.Email]?.firstOrNull(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ime),
        keyboardActions = KeyboardActions(onDone = {
            focus.clearFocus()
            onDone?.invoke()
        }, onNext = {
            focus.moveFocus(FocusDirection.Down)
        }),
        textStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium),
        labelColor = AuthVisualTokens.fieldLabel,
    )
}

/**
 * Shows a notice for every problem except InvalidCredentials, which is shown under the password
 * field instead. If safeProblemText is null, nothing appears, even when a problem is set.
 */
@Composable
private fun AuthProblem(state: SignInUiState) {
    when (state.problem) {
        SignInProblem.InvalidCredentials -> Unit

        else -> state.safeProblemText?.let { GarriMexProblemNotice(it, requestId = state.requestId) }
    }
}

// Lightens the media onto the backdrop and fades out its lower edge.
private fun Modifier.welcomeMediaBlend(): Modifier = graphicsLayer {
    // Offscreen compositing renders the media and the mask below into a separate layer. The DstIn
    // mask then trims only the media's alpha, and the finished layer is combined with the backdrop
    // using Lighten.
    compositingStrategy = CompositingStrategy.Offscreen
    blendMode = BlendMode.Lighten
}.drawWithContent {
    drawContent()
    // The mask is fully opaque over the top 70% of the media and then falls linearly to
    // transparent at the bottom edge. For example, at 85% of the height the media keeps about half
    // its alpha.
    drawRect(
        Brush.verticalGradient(
            0f to Color.White,
            0.70f to Color.White,
            1f to Color.Transparent,
        ),
        blendMode = BlendMode.DstIn,
    )
}
