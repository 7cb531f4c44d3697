/*
 * Year-months are packed as year*100+month integers, and every helper builds or splits them
 * through of, year and month.
 */
package kr.welvalor.asset.logic

import java.time.LocalDate
import java.time.YearMonth

/**
 * 연월(YYYYMM 정수) 유틸.
 */
object Ym {
    fun of(year: Int, month: Int): Int = year * 100 + month
    fun year(ym: Int): Int = ym / 100
    fun month(ym: Int): Int = ym % 100

    fun now(): Int {
        val d = LocalDate.now()
        return of(d.year, d.monthValue)
    }

    /**
     * Month rollover carries the year: prev(202401) is 202312, and next(202312) is 202401.
     */
    fun prev(ym: Int): Int = if (month(ym) == 1) of(year(ym) - 1, 12) else ym - 1
    fun next(ym: Int): Int = if (month(ym) == 12) of(year(ym) + 1, 1) else ym + 1

    fun label(ym: Int): String = "${year(ym)}년 ${month(ym)}월"

    fun monthsOf(year: Int): List<Int> = (1..12).map { of(year, it) }

    /**
     * YearMonth.of throws for a month outside 1..12.
     */
    fun daysIn(ym: Int): Int = YearMonth.of(year(ym), month(ym)).lengthOfMonth()
}
