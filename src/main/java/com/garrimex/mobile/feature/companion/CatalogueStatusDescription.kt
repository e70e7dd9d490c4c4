/*
 * Returns a one-line explanation of a catalogue state for display. It picks one of two hard-coded
 * text sets by locale, instead of going through the shared string table that localized() uses.
 */
package com.garrimex.mobile.feature.companion

/**
 * The locale is compared as a plain string, not as a Locale object, so callers must pass the bare
 * language code to reach the first set.
 */
fun catalogueStatusDescription(status: CatalogueStatus, locale: String): String {
    // Only the exact string "my" selects this set; a regional form such as "my-MM" or a different
    // casing falls through to the English text below. Both blocks list every state without an
    // else, so adding a constant stops compilation until each block gains a line.
    if (locale == "my") {
        return when (status) {
            CatalogueStatus.Draft -> "\u1019\u1015\u103c\u102e\u1038\u101e\u1031\u1038\u101e\u1031\u102c \u1019\u1030\u1000\u103c\u1019\u103a\u1038\u1016\u103c\u1005\u103a\u1015\u103c\u102e\u1038 \u101e\u1004\u103a\u101e\u102c \u1019\u103c\u1004\u103a\u1014\u102d\u102f\u1004\u103a\u101e\u100a\u103a"
            CatalogueStatus.InReview -> "\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1015\u103c\u102e\u1038\u1016\u103c\u1005\u103a\u104d Melo \u1021\u1016\u103d\u1032\u1037\u1000 \u1005\u1005\u103a\u1006\u1031\u1038\u1014\u1031\u101e\u100a\u103a"
            CatalogueStatus.Live -> "\u101e\u1004\u1037\u103a\u1015\u101c\u1000\u103a\u1016\u1031\u102c\u1004\u103a\u1038\u1019\u103b\u102c\u1038\u1010\u103d\u1004\u103a \u101c\u103d\u103e\u1004\u1037\u103a\u1010\u1004\u103a\u1011\u102c\u1038\u101e\u100a\u103a"
            CatalogueStatus.Requested -> "\u101b\u103d\u1031\u1038\u1011\u102c\u1038\u101e\u1031\u102c \u1015\u101c\u1000\u103a\u1016\u1031\u102c\u1004\u103a\u1038\u1019\u103b\u102c\u1038\u1019\u103e \u1016\u103c\u102f\u1010\u103a\u1001\u103b\u101b\u1014\u103a \u1010\u1031\u102c\u1004\u103a\u1038\u1006\u102d\u102f\u1011\u102c\u1038\u101e\u100a\u103a"
            CatalogueStatus.TakenDown -> "\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1011\u102c\u1038\u101e\u1031\u102c \u1015\u101c\u1000\u103a\u1016\u1031\u102c\u1004\u103a\u1038\u1021\u102c\u1038\u101c\u102f\u1036\u1038\u1019\u103e \u1016\u103c\u102f\u1010\u103a\u1001\u103b\u1015\u103c\u102e\u1038"
            CatalogueStatus.Scheduled -> "\u1011\u102f\u1010\u103a\u101d\u1031\u1019\u100a\u1037\u103a\u101b\u1000\u103a\u1021\u1010\u103d\u1000\u103a \u1005\u102e\u1005\u1009\u103a\u1011\u102c\u1038\u101e\u100a\u103a"
            CatalogueStatus.InProgress -> "\u1016\u103c\u1014\u1037\u103a\u1001\u103b\u102d\u1019\u103e\u102f \u1015\u103c\u1004\u103a\u1006\u1004\u103a\u1014\u1031\u101e\u100a\u103a"
        }
    }
    // This English set is the default for every other locale. For example,
    // catalogueStatusDescription(CatalogueStatus.Live, "en") skips the check above and returns
    // "Released on your platforms".
    return when (status) {
        CatalogueStatus.Draft -> "Not finished yet; only you can see it"
        CatalogueStatus.InReview -> "Submitted; the Melo team is checking it"
        CatalogueStatus.Live -> "Released on your platforms"
        CatalogueStatus.Requested -> "You asked for a takedown on selected platforms"
        CatalogueStatus.TakenDown -> "Removed from all currently delivered platforms"
        CatalogueStatus.Scheduled -> "Scheduled for release"
        CatalogueStatus.InProgress -> "Release preparation is in progress"
    }
}
