/*
 * Builds one name-keyed map per resource kind and exposes each as an extension property on Res.
 * Each map sits in a Kotlin lazy, so its block runs once on first read and later reads reuse that
 * map. The drawable and font maps are filled by the collector functions in the per-kind files. The
 * string, string-array and plural maps get no entries and stay empty.
 */
package talrinia.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

private val allDrawableResourcesLazy: Lazy<Map<String, DrawableResource>> = lazy {
      val map = mutableMapOf<String, DrawableResource>()
      // The collector writes into this map in place, and the block then returns it, so the lazy
      // value is the filled map.
      @OptIn(InternalResourceApi::class) _collectCommonMainDrawable0Resources(map)
      map
    }

internal val Res.allDrawableResources: Map<String, DrawableResource>
  get() = allDrawableResourcesLazy.value

private val allStringResourcesLazy: Lazy<Map<String, StringResource>> = lazy {
      val map = mutableMapOf<String, StringResource>()
      // No collector is called here, so allStringResources is always an empty map.
      map
    }

internal val Res.allStringResources: Map<String, StringResource>
  get() = allStringResourcesLazy.value

private val allStringArrayResourcesLazy: Lazy<Map<String, StringArrayResource>> = lazy {
      val map = mutableMapOf<String, StringArrayResource>()
      map
    }

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = allStringArrayResourcesLazy.value

private val allPluralStringResourcesLazy: Lazy<Map<String, PluralStringResource>> = lazy {
      val map = mutableMapOf<String, PluralStringResource>()
      map
    }

internal val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = allPluralStringResourcesLazy.value

private val allFontResourcesLazy: Lazy<Map<String, FontResource>> = lazy {
      val map = mutableMapOf<String, FontResource>()
      @OptIn(InternalResourceApi::class) _collectCommonMainFont0Resources(map)
      map
    }

internal val Res.allFontResources: Map<String, FontResource>
  get() = allFontResourcesLazy.value
