/*
 * Holds one palette of fully opaque ARGB Color constants, each with alpha byte FF, kept in the C
 * object so every caller reads identical values.
 */
package kr.welvalor.asset.ui

import androidx.compose.ui.graphics.Color

object C {
    val Blue      = Color(0xFF3B82F6)
    val BlueDark  = Color(0xFF1D4ED8)
    val BlueSoft  = Color(0xFFE8F1FD)
    val BlueLine  = Color(0xFFD6E4FA)
    val Text      = Color(0xFF1F2937)
    val Sub       = Color(0xFF6B7280)
    val Bg        = Color(0xFFF7F9FC)
    val Red       = Color(0xFFDC2626)
    val Green     = Color(0xFF059669)
    val Teal      = Color(0xFF0EA5A4)
    val Amber     = Color(0xFFD97706)
}
