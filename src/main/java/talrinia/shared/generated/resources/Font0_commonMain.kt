/*
 * Declares each font as a lazily built FontResource extension on Res.font.
 * _collectCommonMainFont0Resources registers all six under their bare names and is what fills
 * allFontResources. Paths follow the same MD-plus-folder-plus-file pattern as the drawables, each
 * ending in .ttf.
 */
@file:OptIn(InternalResourceApi::class)

package talrinia.shared.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/talrinia.shared.generated.resources/"

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("funnel_sans_variable", Res.font.funnel_sans_variable)
  map.put("geist_mono_variable", Res.font.geist_mono_variable)
  map.put("inter_variable", Res.font.inter_variable)
  map.put("walone_bold", Res.font.walone_bold)
  map.put("walone_regular", Res.font.walone_regular)
  map.put("walone_thin", Res.font.walone_thin)
}

/**
 * Holds one item with no qualifiers; its path resolves to
 * "composeResources/talrinia.shared.generated.resources/font/funnel_sans_variable.ttf".
 */
internal val Res.font.funnel_sans_variable: FontResource by 
      lazy { FontResource(
    "font:funnel_sans_variable",
    setOf(
      ResourceItem(setOf(), "${MD}font/funnel_sans_variable.ttf", -1, -1),
    )
) }

internal val Res.font.geist_mono_variable: FontResource by 
      lazy { FontResource(
    "font:geist_mono_variable",
    setOf(
      ResourceItem(setOf(), "${MD}font/geist_mono_variable.ttf", -1, -1),
    )
) }

internal val Res.font.inter_variable: FontResource by 
      lazy { FontResource(
    "font:inter_variable",
    setOf(
      ResourceItem(setOf(), "${MD}font/inter_variable.ttf", -1, -1),
    )
) }

internal val Res.font.walone_bold: FontResource by 
      lazy { FontResource(
    "font:walone_bold",
    setOf(
      ResourceItem(setOf(), "${MD}font/walone_bold.ttf", -1, -1),
    )
) }

internal val Res.font.walone_regular: FontResource by 
      lazy { FontResource(
    "font:walone_regular",
    setOf(
      ResourceItem(setOf(), "${MD}font/walone_regular.ttf", -1, -1),
    )
) }

internal val Res.font.walone_thin: FontResource by 
      lazy { FontResource(
    "font:walone_thin",
    setOf(
      ResourceItem(setOf(), "${MD}font/walone_thin.ttf", -1, -1),
    )
) }
