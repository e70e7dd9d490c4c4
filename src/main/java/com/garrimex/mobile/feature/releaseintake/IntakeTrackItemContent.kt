/*
 * Draws one item of a lazy track list. For the track at the given index, it shows an inline editor
 * when showEditors is true and the track's clientId equals expanded. Otherwise it shows a plain
 * row, and the row is told whether its track is the expanded one. The scope and index change flags
 * are folded into dirty, which decides whether the body runs or the earlier content is kept. The
 * index flags are passed on to whichever composable is called.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("NAME_SHADOWING")
class IntakeTrackItemContent(
    private val items: List<IntakeTrack>,
    private val showEditors: Boolean,
    private val expanded: String?,
    private val state: ReleaseIntakeState,
    private val component: ReleaseIntakeComponent,
    private val wide: Boolean,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override operator fun invoke(
      scope: LazyItemScope,
      index: Int,
      composer: Composer,
      changed: Int,
  ) {
    sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
    // Mark which of the scope and index arguments changed since the last composition.
    var dirty = changed
    // Bits 0x6 hold the scope's state: 2 means unchanged, 4 means changed, and 0 means it still
    // has to be checked here.
    if (changed and 6 == 0) {
      dirty = (if (composer.changed(scope)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
      dirty = dirty or if (composer.changed(index)) 32 else 16
    }
    // The body runs unless the masked flags equal 146 (scope 2, index 16, bit 0x80). For example,
    // a changed index clears bit 16, giving 130, so the item recomposes.
    if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
      }
      val track = items[index]
      // Shifting left by 6 and masking with 0x1c00 moves the index flags from 0x30 into the fourth
      // argument's slot, so 32 becomes 0x800. The scope flags are dropped.
      val itemDirty = dirty and 0x7e
      composer.startReplaceGroup(1202894334)
      sourceInformation(composer, "CN(index,track):IntakeTracksStep.kt#9j4cvc")
      if (showEditors && track.clientId == expanded) {
        // Each branch has its own group key, so switching between editor and row replaces the
        // content instead of reusing it.
        composer.startReplaceGroup(-2039405723)
        sourceInformation(composer, "66@4891L51")
        IntakeTrackEditor(
          state,
          component,
          track,
          index,
          wide,
          composer,
          itemDirty shl 6 and 0x1c00,
        )
        composer.endReplaceGroup()
      } else {
        composer.startReplaceGroup(-2039403498)
        sourceInformation(composer, "67@4960L68")
        IntakeTrackRow(
          state,
          component,
          track,
          index,
          track.clientId == expanded,
          composer,
          itemDirty shl 6 and 0x1c00,
        )
        composer.endReplaceGroup()
      }
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Nothing changed, so the earlier content is kept as it was.
      composer.skipToGroupEnd()
    }
  }
}
