/*
 * Holds one palette of fully opaque ARGB Color constants, each with alpha byte FF, kept in the C
 * object so every caller reads identical values.
 */
package kr.welvalor.asset.ui

import androidx.compose.ui.graphics.Color

object C {
    val blue      = Color(0xFF3B82F6)
    val blueDark  = Color(0xFF1D4ED8)
    val blueSoft  = Color(0xFFE8F1FD)
    val blueLine  = Color(0xFFD6E4FA)
    val text      = Color(0xFF1F2937)
    val sub       = Color(0xFF6B7280)
    val bg        = Color(0xFFF7F9FC)
    val red       = Color(0xFFDC2626)
    val green     = Color(0xFF059669)
    val teal      = Color(0xFF0EA5A4)
    val amber     = Color(0xFFD97706)
}
