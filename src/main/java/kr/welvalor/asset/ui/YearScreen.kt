/*
 * Builds the yearly summary screen. It collects the view model's year, entries, months, accounts
 * and transactions as Compose state. From these it derives this year's and the previous year's
 * results through Calc, and lays them out as a scrolling list of section cards. The previous-year
 * result feeds every "전년도 대비" row. Account balance totals at December of the prior and the
 * selected year give the opening and closing balances.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Grp
import kr.welvalor.asset.logic.Calc
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym

@Composable
fun YearScreen(vm: AppViewModel) {
    val year by vm.year.collectAsState()
    val entries by vm.allEntries.collectAsState()
    val months by vm.allMonths.collectAsState()
    val accounts by vm.allAccounts.collectAsState()
    val tx by vm.allTx.collectAsState()

    // Each derived value is remembered only against the inputs it reads, so recomposition with
    // unchanged data does not rerun Calc.
    val r = remember(entries, months, year) { Calc.year(year, months, entries) }
    val prev = remember(entries, months, year) { Calc.year(year - 1, months, entries) }
    // The opening total is taken at December of the prior year; for year 2024 that is Ym.of(2023,
    // 12). The closing total uses December of the selected year. Either may be null, which is
    // handled where the change is shown.
    val openTot = remember(accounts, tx, entries, year) { Calc.totalBalanceAt(accounts, Ym.of(year - 1, 12), tx, entries) }
    val closeTot = remember(accounts, tx, entries, year) { Calc.totalBalanceAt(accounts, Ym.of(year, 12), tx, entries) }
    // The previous year counts as present only when Calc reports at least one active month for it.
    val hasPrev = prev.activeMonths > 0

    @Composable
    fun diff(cur: Long, prevV: Long): String {
        if (!hasPrev) return "전년 기록 없음"
        val d = cur - prevV
        if (d == 0L) return "변동 없음"
        return (if (d > 0) "+" else "−") + money(abs(d))
    }

    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        // Writing vm.year changes the remember keys, so every yearly figure is recomputed for the
        // new year.
        item { YearBar(year) { vm.year.value = it } }

        // The empty hint is only an extra card; all the other cards are still listed below it.
        if (r.activeMonths == 0) item { SectionCard { EmptyHint("${year}년 기록이 없습니다.") } }

        item {
            SectionCard("연간 수입") {
                StatRow("연간 총 월급", money(r.totalSalary), big = true)
                StatRow("월평균 월급", money(r.avgSalary))
                StatRow("전년도 대비", diff(r.totalSalary, prev.totalSalary))
            }
        }
        // Months with no salary recorded are plotted as 0 so the bar count stays aligned with
        // r.months.
        item { SectionCard("월별 월급 변화") { MonthBars(r.months.map { it.salary ?: 0L }, C.blueDark, { _, v -> money(v) }) } }

        item {
            SectionCard("연간 지출") {
                StatRow("연간 총 지출", money(r.totalExp), big = true)
                StatRow("월평균 지출", money(r.avgExp))
                val max = r.maxExpMonth
                StatRow("가장 많이 쓴 달", max?.let { "${Ym.month(it.ym)}월 (${money(it.expActual)})" } ?: "—")
                StatRow("연간 평균 지출률", Fmt.pct(r.avgExpRate))
                StatRow("전년도 대비", diff(r.totalExp, prev.totalExp))
            }
        }
        item { SectionCard("월별 지출금액") { MonthBars(r.months.map { it.expActual }, C.amber, { _, v -> money(v) }) } }
        item { SectionCard("항목별 지출 비중") { ShareBars(r.expByItem.map { it.name to it.amount }, C.amber) } }

        item {
            SectionCard("연간 저축·투자") {
                StatRow("연간 총 저축 (투자 포함)", money(r.totalSav), big = true)
                // Loops over every Grp group, so a group with no savings still shows a row with 0.
                for (g in Grp.all) StatRow("  · ${Grp.label(g)}", money(r.savByGrp[g] ?: 0L))
                StatRow("월평균 저축", money(r.avgSav))
                StatRow("연간 평균 저축률", Fmt.pct(r.avgSavRate))
                StatRow("목표 대비 달성률", Fmt.pct(r.achieve))
                StatRow("전년도 대비", diff(r.totalSav, prev.totalSav))
                Text("달성률 = 실제 저축 ÷ 기록이 있는 달의 예정 저축", color = C.sub, fontSize = 12.sp)
            }
        }
        item { SectionCard("월별 저축금액") { MonthBars(r.months.map { it.savActual }, C.teal, { _, v -> money(v) }) } }

        item {
            SectionCard("월별 지출률 · 저축률") {
                RateLines(r.months.map { it.expRate }, r.months.map { it.savRate },
                    C.amber, C.teal, "지출률", "저축률")
            }
        }
        item { SectionCard("항목별 저축 비중") { ShareBars(r.savByItem.map { it.name to it.amount }, C.teal) } }

        item {
            SectionCard("연간 자금 현황") {
                StatRow("연간 총 월급", money(r.totalSalary))
                StatRow("− 연간 총 지출", money(r.totalExp))
                StatRow("− 연간 총 저축", money(r.totalSav))
                HorizontalDivider(color = C.blueLine, modifier = Modifier.padding(vertical = 4.dp))
                StatRow("연간 잔여금액", money(r.remaining), big = true)
                StatRow("연초 통장 잔액 합계", money(openTot))
                StatRow("연말 통장 잔액 합계", money(closeTot))
                // The balance change is shown only when both totals exist. A change of exactly
                // zero is printed with "+".
                val totalDiff = if (openTot != null && closeTot != null)
                    (if (closeTot - openTot >= 0) "+" else "−") + money(abs(closeTot - openTot)) else "—"
                StatRow("통장 잔액 증감", totalDiff)
                StatRow("전년도 대비 잔여금액", diff(r.remaining, prev.remaining))
            }
        }
    }
}
