/*
 * Shows raw digit text with a comma before every group of three characters counted from the end,
 * and maps cursor offsets both ways between raw and shown text.
 */
package kr.welvalor.asset.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * 금액 입력칸에 천 단위 쉼표를 붙여 보여 준다.
 */
class ThousandsTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val src = text.text
        val sb = StringBuilder()
        for (i in src.indices) {
            // Example: "1234567" gets commas before indices 1 and 4, giving "1,234,567".
            if (i > 0 && (src.length - i) % 3 == 0) sb.append(',')
            sb.append(src[i])
        }
        val out = AnnotatedString(sb.toString())
        val map = object : OffsetMapping {
            // 원래 오프셋 -> 앞쪽에 있는 쉼표 수만큼 밀린 위치를 돌려준다.
            override fun originalToTransformed(offset: Int): Int {
                val o = offset.coerceAtMost(src.length)
                var commas = 0
                // Counts only commas before offset o, so for "1234567" offset 4 maps to 5, just
                // before the second comma; at or past the end, the total (length-1)/3 is added
                // instead.
                for (i in 1 until o) if ((src.length - i) % 3 == 0) commas++
                return offset + (if (offset >= src.length && src.isNotEmpty()) (src.length - 1) / 3 else commas)
            }
            // 역방향: 변환 위치가 offset을 넘지 않는 가장 큰 원래 오프셋을 돌려준다.
            override fun transformedToOriginal(offset: Int): Int {
                var lastOriginal = 0
                for (original in 0..src.length) {
                    // The forward mapping never decreases, so the first overshoot ends the scan;
                    // shown offset 6 here maps back to 4.
                    if (originalToTransformed(original) > offset) break
                    lastOriginal = original
                }
                return lastOriginal
            }
        }
        return TransformedText(out, map)
    }
}
