/*
 * Formats numbers as Korean-locale won and percent text, and parse reverses it by stripping
 * everything but digits.
 */
package kr.welvalor.asset.logic

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/**
 * 한국어 로케일 원화/퍼센트 포맷. 그리고 금액 마스킹.
 */
object Fmt {

    /**
     * A new formatter is built on each access, so none is shared between callers.
     */
    private val nf: NumberFormat
        get() = NumberFormat.getNumberInstance(Locale.KOREA)

    /** 12_345_678L → "12,345,678원" */
    fun won(v: Long): String = nf.format(v) + "원"

    /** 숫자만 → "12,345,678" */
    fun num(v: Long): String = nf.format(v)

    /** 수익률 → "12.34%", null → "—" */
    fun pct(b: BigDecimal?): String =
        if (b == null) "—" else b.setScale(2, RoundingMode.HALF_UP).toPlainString() + "%"

    /** 표시 형태 무엇이든 숫자만 남김 (콤마/원/공백 제거) → 13자리 상한 */
    fun digits(s: String): String = s.filter(Char::isDigit).take(13).trimStart('0')
        .ifEmpty { if (s.any(Char::isDigit)) "0" else "" }

    /**
     * At most 13 digits always fit a Long; "abc" gives null, while "000" gives 0.
     */
    fun parse(s: String): Long? = digits(s).toLongOrNull()

    /** 마스킹 표시용 고정 문자열 */
    const val MASK = "******"
}
