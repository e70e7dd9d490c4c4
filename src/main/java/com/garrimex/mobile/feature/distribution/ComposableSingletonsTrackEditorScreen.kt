/*
 * Holds fixed Compose text lambdas as properties of one object, so each is created once and the
 * same instance is handed out on every use. Most take a RowScope receiver, which matches row-style
 * content slots such as a Material3 Button's. Lambdas 4, 18 and 19 take no receiver.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTrackEditorScreen {
  /**
   * Lambdas 1 to 3 carry the previous, done and next labels.
   */
  internal val lambda1: @Composable RowScope.() -> Unit = {
    Text("Previous")
  }

  internal val lambda2: @Composable RowScope.() -> Unit = {
    Text("Done")
  }

  internal val lambda3: @Composable RowScope.() -> Unit = {
    Text("Next")
  }

  /**
   * Without the RowScope receiver this cannot be passed where a row content lambda is expected,
   * and the reverse also holds.
   */
  internal val lambda4: @Composable () -> Unit = {
    Text("Track title")
  }

  internal val lambda5: @Composable RowScope.() -> Unit = {
    Text("Cancel selection")
  }

  internal val lambda6: @Composable RowScope.() -> Unit = {
    Text("Cancel preparation")
  }

  internal val lambda7: @Composable RowScope.() -> Unit = {
    Text("Cancel upload")
  }

  internal val lambda8: @Composable RowScope.() -> Unit = {
    Text("Retry upload")
  }

  internal val lambda9: @Composable RowScope.() -> Unit = {
    Text("Choose master")
  }

  /**
   * Lambdas 10 to 14 repeat the actions of 5 to 9 for karaoke. Lambdas 10 and 11 show the same
   * text as 5 and 6 but are separate objects.
   */
  internal val lambda10: @Composable RowScope.() -> Unit = {
    Text("Cancel selection")
  }

  internal val lambda11: @Composable RowScope.() -> Unit = {
    Text("Cancel preparation")
  }

  internal val lambda12: @Composable RowScope.() -> Unit = {
    Text("Cancel karaoke upload")
  }

  internal val lambda13: @Composable RowScope.() -> Unit = {
    Text("Retry karaoke upload")
  }

  internal val lambda14: @Composable RowScope.() -> Unit = {
    Text("Choose karaoke")
  }

  internal val lambda15: @Composable RowScope.() -> Unit = {
    Text("Delete track")
  }

  /**
   * Same text as lambda15 but a distinct instance.
   */
  internal val lambda16: @Composable RowScope.() -> Unit = {
    Text("Delete track")
  }

  internal val lambda17: @Composable RowScope.() -> Unit = {
    Text("Keep track")
  }

  /**
   * Lambdas 18 and 19 give the delete question and its explanation.
   */
  internal val lambda18: @Composable () -> Unit = {
    Text("Delete this track?")
  }

  internal val lambda19: @Composable () -> Unit = {
    Text("This removes the track from this release. You will return to the adjacent track.")
  }
}
