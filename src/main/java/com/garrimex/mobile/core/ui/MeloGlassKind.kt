/*
 * Seven plain constants with no data; only name and ordinal differ.
 */
package com.garrimex.mobile.core.ui

enum class MeloGlassKind {
    Card,
    Control,
    Input,
    MediaControl,
    Navigation,
    Sheet,
    Modal,
}
