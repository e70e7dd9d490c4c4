package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionList

/**
 * The release library: My / Related / Takedown tabs, the search box, platform and status filters,
 * the layout switch and the paged releases of the current tab. The Takedown tab shows
 * [takedownContent]. Every change is reported as a [LibraryEvent].
 */
@Composable
fun MeloLibraryScreen(
    state: LibraryState,
    onEvent: (LibraryEvent) -> Unit,
    onReleaseOpen: (String) -> Unit,
    takedownContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    actions: PlatformActions? = null,
    onStartReleaseIntake: (() -> Unit)? = null,
    intakeSubmissions: IntakeSubmissionList? = null,
    onOpenIntakeReceipt: (String) -> Unit = {},
    onRetrySubmissions: () -> Unit = {},
    onMoreSubmissions: () -> Unit = {},
) {
    val strings = LocalMeloStrings.current
    val tab = state.current
    Column(modifier.fillMaxSize().testTag("library"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TabRow(selectedTabIndex = LibraryCategory.entries.indexOf(state.category)) {
            LibraryCategory.entries.forEach { category ->
                Tab(
                    selected = category == state.category,
                    onClick = { onEvent(LibraryEvent.TabSelected(category)) },
                    text = { Text(category.localized(strings)) },
                    modifier = Modifier.testTag("library-tab:${category.wire}"),
                )
            }
        }
        if (state.category == LibraryCategory.Takedown) {
            takedownContent()
            return@Column
        }
        Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = tab.input,
                onValueChange = { onEvent(LibraryEvent.SearchChanged(it)) },
                label = { Text(strings[MeloText.Search]) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("library-search"),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FilterChip(
                    selected = tab.query.platformIds.isNotEmpty(),
                    onClick = { onEvent(LibraryEvent.FiltersOpened(LibraryFilter.Platform)) },
                    label = { Text(if (tab.query.platformIds.isEmpty()) "Platforms" else "Platforms (${tab.query.platformIds.size})") },
                )
                FilterChip(
                    selected = tab.query.statuses.isNotEmpty(),
                    onClick = { onEvent(LibraryEvent.FiltersOpened(LibraryFilter.Status)) },
                    label = { Text(if (tab.query.statuses.isEmpty()) "Status" else "Status (${tab.query.statuses.size})") },
                )
                TextButton(onClick = {
                    onEvent(LibraryEvent.LayoutSelected(if (tab.layout == LibraryLayout.Grid) LibraryLayout.List else LibraryLayout.Grid))
                }) { Text(if (tab.layout == LibraryLayout.Grid) "List" else "Grid") }
            }
            if (state.category == LibraryCategory.My && onStartReleaseIntake != null) {
                StudioPrimaryAction("New release", onStartReleaseIntake)
            }
        }
        val page = tab.page
        val items = page?.items.orEmpty()
        LazyVerticalGrid(
            columns = if (tab.layout == LibraryLayout.Grid) GridCells.Adaptive(160.dp) else GridCells.Fixed(1),
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).testTag("library-list"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (state.category == LibraryCategory.My && intakeSubmissions != null) {
                intakeSubmissionItems(intakeSubmissions, tab.input, onOpenIntakeReceipt, onRetrySubmissions, onMoreSubmissions)
            }
            when {
                page == null && tab.error != null -> item(span = { GridItemSpan(maxLineSpan) }) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Could not load releases.", color = MaterialTheme.colorScheme.error)
                        StudioPrimaryAction(strings[MeloText.Retry], { onEvent(LibraryEvent.Refresh) })
                    }
                }
                page == null -> item(span = { GridItemSpan(maxLineSpan) }) { StudioLoadingContent() }
                items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        if (state.category == LibraryCategory.Related) strings[MeloText.NoRelatedReleases] else "No releases match.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                else -> {
                    items(items, key = { it.id }) { release ->
                        LibraryReleaseTile(
                            release = release,
                            layout = tab.layout,
                            isMy = state.category == LibraryCategory.My,
                            action = { onReleaseOpen(release.id) },
                        )
                    }
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            if (page.page.currentPage > 1 || page.page.hasNextPage) {
                                StudioPagingControls(
                                    page.page,
                                    onPrevious = { onEvent(LibraryEvent.PageRequested(page.page.currentPage - 1)) },
                                    onNext = { onEvent(LibraryEvent.PageRequested(page.page.currentPage + 1)) },
                                )
                            }
                            if (tab.error != null) StudioPagedFailureNotice(tab.error) { onEvent(LibraryEvent.Refresh) }
                        }
                    }
                }
            }
        }
    }
    state.sheet?.let { sheet -> LibraryFilterDialog(sheet, tab.page?.platforms.orEmpty(), onEvent) }
}

@Composable
private fun LibraryFilterDialog(
    sheet: LibraryFilterSheet,
    platforms: List<LibraryPlatform>,
    onEvent: (LibraryEvent) -> Unit,
) {
    val strings = LocalMeloStrings.current
    AlertDialog(
        onDismissRequest = { onEvent(LibraryEvent.FiltersDismissed) },
        title = { Text(if (sheet.kind == LibraryFilter.Platform) "Platforms" else "Status") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (sheet.kind == LibraryFilter.Platform) {
                    if (platforms.isEmpty()) Text("No platforms to filter by.")
                    platforms.forEach { platform ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(platform.id in sheet.platformIds, { onEvent(LibraryEvent.PlatformToggled(platform.id)) })
                            Text(platform.name)
                        }
                    }
                } else {
                    CatalogueStatus.entries.forEach { status ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(status in sheet.statuses, { onEvent(LibraryEvent.StatusToggled(status)) })
                            Text(status.localized(strings))
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onEvent(LibraryEvent.FiltersApplied) }) { Text("Apply") } },
        dismissButton = { TextButton(onClick = { onEvent(LibraryEvent.FiltersCleared) }) { Text("Clear") } },
    )
}
