/*
 * Declares each drawable as a lazily built DrawableResource extension on Res.drawable.
 * _collectCommonMainDrawable0Resources registers all ten under their bare names and is what fills
 * allDrawableResources. Each resource holds one ResourceItem whose path joins MD, the drawable
 * folder and the file name with its extension (png, xml or jpg).
 */
@file:OptIn(InternalResourceApi::class)

package talrinia.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix shared by every path below; it matches the literal that Res.readBytes and Res.getUri
 * prepend, so changing one without the others points them at different folders.
 */
private const val MD: String = "composeResources/talrinia.shared.generated.resources/"

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("bank_cb", Res.drawable.bank_cb)
  map.put("bank_kbz", Res.drawable.bank_kbz)
  map.put("bank_kpay", Res.drawable.bank_kpay)
  map.put("google_g", Res.drawable.google_g)
  map.put("platform_melo", Res.drawable.platform_melo)
  map.put("social_facebook", Res.drawable.social_facebook)
  map.put("social_instagram", Res.drawable.social_instagram)
  map.put("social_tiktok", Res.drawable.social_tiktok)
  map.put("social_youtube", Res.drawable.social_youtube)
  map.put("turntable_poster", Res.drawable.turntable_poster)
}

/**
 * Built once on first read. The single item has an empty qualifier set, so one file serves every
 * configuration. Its path resolves to
 * "composeResources/talrinia.shared.generated.resources/drawable/bank_cb.png".
 */
internal val Res.drawable.bank_cb: DrawableResource by 
      lazy { DrawableResource(
    "drawable:bank_cb",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/bank_cb.png", -1, -1),
    )
) }

internal val Res.drawable.bank_kbz: DrawableResource by 
      lazy { DrawableResource(
    "drawable:bank_kbz",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/bank_kbz.png", -1, -1),
    )
) }

internal val Res.drawable.bank_kpay: DrawableResource by 
      lazy { DrawableResource(
    "drawable:bank_kpay",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/bank_kpay.png", -1, -1),
    )
) }

internal val Res.drawable.google_g: DrawableResource by 
      lazy { DrawableResource(
    "drawable:google_g",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/google_g.png", -1, -1),
    )
) }

internal val Res.drawable.platform_melo: DrawableResource by 
      lazy { DrawableResource(
    "drawable:platform_melo",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/platform_melo.xml", -1, -1),
    )
) }

internal val Res.drawable.social_facebook: DrawableResource by 
      lazy { DrawableResource(
    "drawable:social_facebook",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/social_facebook.xml", -1, -1),
    )
) }

internal val Res.drawable.social_instagram: DrawableResource by 
      lazy { DrawableResource(
    "drawable:social_instagram",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/social_instagram.xml", -1, -1),
    )
) }

internal val Res.drawable.social_tiktok: DrawableResource by 
      lazy { DrawableResource(
    "drawable:social_tiktok",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/social_tiktok.xml", -1, -1),
    )
) }

internal val Res.drawable.social_youtube: DrawableResource by 
      lazy { DrawableResource(
    "drawable:social_youtube",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/social_youtube.xml", -1, -1),
    )
) }

internal val Res.drawable.turntable_poster: DrawableResource by 
      lazy { DrawableResource(
    "drawable:turntable_poster",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/turntable_poster.jpg", -1, -1),
    )
) }
