/*
 * Builds exactly eight hex colour strings for promotion styling from ARGB pixel values, and
 * validates hex colour input. The most common distinct pixel colours come first, and a fixed
 * palette fills any remaining places.
 */
@file:JvmName("PromotionStyleKt")

package com.garrimex.mobile.feature.growth

val PromotionFallbackPalette = listOf("#000000", "#1F3B63", "#3B1F5E", "#5E1F2E", "#1F5E46", "#D69E04", "#F2E8D5", "#FFFFFF")

/**
 * Only a whole-string match of # and six hex digits passes, uppercased: #1f3b63 gives #1F3B63, and
 * anything else gives null.
 */
fun normalizedPromotionHex(value: String): String? = value.takeIf { Regex("#[0-9a-fA-F]{6}").matches(it) }?.uppercase()

fun promotionPalette(pixels: List<Int>): List<String> {
    data class Bucket(var count: Int = 0, var red: Int = 0, var green: Int = 0, var blue: Int = 0)

    val buckets = mutableMapOf<Int, Bucket>()
    // Only mostly opaque pixels count; colours are grouped by the top 4 bits of each channel.
    for (pixel in pixels.filter { (it ushr 24) >= 128 }) {
        val red = (pixel shr 16) and 255
        val green = (pixel shr 8) and 255
        val blue = pixel and 255
        // For example, RGB 200,40,17 gives key 0xC21.
        val key = ((red shr 4) shl 8) or ((green shr 4) shl 4) or (blue shr 4)
        val bucket = buckets.getOrPut(key) { Bucket() }
        bucket.count += 1; bucket.red += red; bucket.green += green; bucket.blue += blue
    }
    val chosen = mutableListOf<List<Int>>()
    // Most common buckets first; skip averages closer than 48 (squared distance 2304) to one already chosen.
    for (bucket in buckets.values.sortedByDescending { it.count }) {
        val candidate = listOf(bucket.red / bucket.count, bucket.green / bucket.count, bucket.blue / bucket.count)
        if (chosen.none { existing -> candidate.indices.sumOf { (candidate[it] - existing[it]).let { d -> d * d } } < 2304 }) chosen.add(candidate)
        if (chosen.size == 8) break
    }
    // Distinct drops fallback colours already found, so the result always has eight entries; with
    // no opaque pixels, it is exactly the fallback palette.
    return (chosen.map { buffer -> "#" + buffer.joinToString("") { it.toString(16).padStart(2, '0') }.uppercase() } + PromotionFallbackPalette).distinct().take(8)
}
