/*
 * Lays out the thread detail screen as a full-height column with an optional custom header, a
 * weighted body and a bottom composer bar, swapping the whole body for a skeleton while the state
 * is Loading. Both branches apply the same outer insets: IME padding, then either navigation bar
 * padding when a header is supplied or studio bottom clearance when not. The small predicates at
 * the top decide whether a reply may be sent and whether a message author counts as the creator.
 * ThreadReplyComposer caps the composer's height so the send action stays on screen.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.LocalStudioContentBottomInset
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.StudioScreenFrame
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.studioBottomClearance

/**
 * True only when the draft has at least one non-whitespace character and no send is in progress: "
 * " gives false, and "hi" while sending also gives false.
 */
internal fun threadComposerCanSend(draft: String, sending: Boolean): Boolean =
    draft.isNotBlank() && !sending

/**
 * Matches the two literal author values ignoring case, so "Creator" and "YOU" give true; any other
 * string, including an empty one, gives false.
 */
internal fun isCreatorMessage(author: String): Boolean =
    author.equals("creator", ignoreCase = true) || author.equals("you", ignoreCase = true)

/**
 * Composer do detalhe de thread: editor de resposta e botão de envio empilhados em [Column],
 * com o botão abaixo do editor. A [Column] é limitada a 176dp de altura e só o editor rola,
 * para que ele não empurre o botão de envio para fora da área visível.
 */
@Composable
internal fun ThreadReplyComposer(
    editor: @Composable () -> Unit,
    action: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 176.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With fill = false, a short editor keeps its own height instead of stretching. Because
        // weighted children are measured after unweighted ones, the action box below is sized
        // first and the editor only gets the remaining space under the 176dp cap.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        ) { editor() }
        Box(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) { action() }
    }
}

@Composable
internal fun ThreadDetailFrame(
    semantic: GrowthScreenSemantic,
    state: GrowthContentState<*>,
    onRetry: (() -> Unit)?,
    modifier: Modifier = Modifier,
    renderedState: GrowthRenderedUiState = GrowthRenderedUiState(),
    onRenderedStateChanged: (GrowthRenderedUiState) -> Unit = {},
    composer: (@Composable () -> Unit)? = null,
    loadingId: String = "chat-thread",
    header: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Loading is checked by equality. Every other state goes to GrowthScreenFrame in the else
    // branch.
    if (state == GrowthContentState.Loading) {
        // The skeleton region is identified by loadingId, which defaults to "chat-thread".
        MeloSkeletonRegion(
            id = loadingId,
            modifier = modifier
                .fillMaxSize()
                .imePadding()
                .then(
                    if (header != null) Modifier.navigationBarsPadding()
                    else Modifier.studioBottomClearance()
                ),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                header?.invoke()
                // Weight(1f) gives the skeleton body all the height left after the header, which
                // pins the composer skeleton to the bottom. The heading is drawn only when no
                // custom header is supplied.
                StudioScreenFrame(
                    semantic.title,
                    null,
                    modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
                    showHeading = header == null,
                ) {
                    ThreadSkeletonBody()
                }
                // Uses the same shape, glass kind and padding as the real composer bar, so the
                // bottom area keeps its look when loading ends.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .meloGlass(
                            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                            kind = MeloGlassKind.Navigation,
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    // Durante o loading o composer aparece como um skeleton da barra inferior,
                    // reservando a área inferior desde o primeiro frame.
                    ThreadComposerSkeleton()
                }
            }
        }
    } else {
        Column(
            modifier = modifier
                .fillMaxSize()
                .imePadding()
                .then(
                    // Sem header customizado, o conteúdo ainda precisa do inset da tab bar
                    // global; com `header`, basta o inset da barra de navegação.
                    if (header != null) Modifier.navigationBarsPadding()
                    else Modifier.studioBottomClearance()
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            header?.invoke()
            // Fills the height between the header and the composer bar, so the composer stays at
            // the bottom even when the content is short.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Sets the content bottom inset to zero for everything inside, because this
                // Column's own padding already accounts for the bottom of the screen.
                CompositionLocalProvider(LocalStudioContentBottomInset provides 0.dp) {
                    GrowthScreenFrame(
                        semantic = semantic,
                        state = state,
                        onRetry = onRetry,
                        renderedState = renderedState,
                        onRenderedStateChanged = onRenderedStateChanged,
                        showHeading = header == null,
                        content = content,
                    )
                }
            }
            // The bar appears only in the Content state. In any other non-loading state, or when
            // no composer is passed, nothing is drawn here and the body extends to the bottom
            // padding.
            if (composer != null && state is GrowthContentState.Content) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .meloGlass(
                            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                            kind = MeloGlassKind.Navigation,
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                ) { composer() }
            }
        }
    }
}
