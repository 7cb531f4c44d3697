/*
 * Builds the monthly screen as one scrolling column of cards, all fed by view-model flows
 * collected as Compose state. The selected month (ym) and every month of its year are each
 * summarised by Calc.month from the entries and that month's salary, and the cards read fields of
 * those summaries. Tapping a month tile or using the month bar calls vm.setYm, which changes ym
 * and causes recomposition and recalculation. Two local flags open the salary and reset dialogs,
 * which are drawn after the list and write back through vm.setSalary and vm.resetChecks.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.math.abs

import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.logic.Calc
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym

/** 월별 화면: 월급·월별 납부 체크리스트·고정지출·저축·비율·통장별 현황 */
@Composable
fun MonthScreen(vm: AppViewModel) {
    val ym        by vm.ym.collectAsState()
    val allEntries by vm.allEntries.collectAsState()
    val allMonths  by vm.allMonths.collectAsState()
    val accounts   by vm.accounts.collectAsState()
    val allTx      by vm.allTx.collectAsState()

    // Rebuilt on every recomposition. Months without a record look up as null, and if two records
    // share a ym, associate keeps the last one.
    val salaryMap = allMonths.associate { it.ym to it.salary }

    // salaryMap comes from allMonths, so keying on allMonths is enough to refresh the summary when
    // a salary changes.
    val summary = remember(allEntries, ym, allMonths) {
        Calc.month(ym, salaryMap[ym], allEntries)
    }

    val year = Ym.year(ym)
    // Keyed on the year rather than ym, so moving between months of the same year reuses this list
    // without recalculating it.
    val yearSummaries = remember(allEntries, allMonths, year) {
        Ym.monthsOf(year).map { Calc.month(it, salaryMap[it], allEntries) }
    }

    var showSalaryDlg by remember { mutableStateOf(false) }
    var showResetDlg  by remember { mutableStateOf(false) }

    LazyColumn(
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        // ── 월 이동 ───────────────────────────────────────────────────────────
        item { MonthBar(ym = ym, onChange = vm::setYm) }

        // ── 월급 카드 ─────────────────────────────────────────────────────────
        item {
            SectionCard(
                title = "월급",
                trailing = {
                    SmallButton(
                        text = if (summary.salary == null) "입력" else "수정",
                        onClick = { showSalaryDlg = true }
                    )
                }
            ) {
                StatRow(label = "${Ym.label(ym)} 월급", value = money(summary.salary), big = true)
                // The comparison row appears only when both this month's and the previous month's
                // salary are known.
                val prev = salaryMap[Ym.prev(ym)]
                if (prev != null && summary.salary != null) {
                    // For example, 3,200,000 this month against 3,000,000 last month gives diff
                    // 200,000, which is shown as "+" plus money(200,000) in green.
                    val diff = summary.salary - prev
                    // The minus is a separate character prepended to money(abs(diff)), so the sign
                    // appears once and is not doubled by the formatter.
                    val sign = if (diff > 0) "+" else if (diff < 0) "−" else ""
                    StatRow(
                        label = "지난달 대비",
                        value = if (diff == 0L) "변동 없음" else "$sign${money(abs(diff))}",
                        valueColor = if (diff >= 0) C.green else C.red
                    )
                }
            }
        }

        // ── 연간 월별 납부 체크리스트 ────────────────────────────────────────
        item {
            SectionCard(title = "${year}년 월별 납부 체크리스트") {
                Text(
                    "모든 항목을 체크한 달은 ✓ 로 표시됩니다. 누르면 그 달로 이동합니다.",
                    color = C.sub,
                    fontSize = 12.sp
                )
                // Lays out the tiles in rows of four. A last row with fewer tiles still fills the
                // width, because each tile takes weight(1f) of its row.
                yearSummaries.chunked(4).forEach { chunk ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        chunk.forEach { s ->
                            val isSel = s.ym == ym
                            // allChecked is tested before anyChecked, so a fully checked month
                            // shows ✓ rather than "일부". A month with nothing checked shows "미납" if
                            // it has entries and "—" if it has none.
                            val (bg, fg, badge) = when {
                                s.allChecked -> Triple(C.blueSoft, C.blueDark, "✓")
                                s.anyChecked -> Triple(Color(0xFFFFF7E6), C.amber, "일부")
                                else         -> Triple(Color(0xFFF3F4F6), C.sub,
                                    if (s.hasEntries) "미납" else "—")
                            }
                            // clickable comes before padding, so the padded area is also tappable.
                            // background comes first, so the colour covers the whole tile.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .background(bg, RoundedCornerShape(10.dp))
                                    .clickable { vm.setYm(s.ym) }
                                    .padding(vertical = 8.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "${Ym.month(s.ym)}월\n$badge",
                                    color = fg,
                                    fontSize = 14.sp,
                                    fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }
        }

        // ── 고정지출 카드 ─────────────────────────────────────────────────────
        item {
            SectionCard(
                title = "고정지출",
                trailing = {
                    if (summary.anyChecked)
                        SmallButton("체크 초기화", onClick = { showResetDlg = true })
                }
            ) {
                // The planned, actual and unpaid figures all come from the same summary. The
                // unpaid label counts expUnpaid entries, while the value shows their summed
                // amount.
                StatRow(label = "예정금액", value = money(summary.expPlanned))
                StatRow(label = "실제금액", value = money(summary.expActual), valueColor = C.blue)
                StatRow(
                    label = "미납 ${summary.expUnpaid.size}건",
                    value = money(summary.expUnpaidAmount),
                    valueColor = if (summary.expUnpaid.isEmpty()) C.green else C.amber
                )
                // Names of unpaid fixed expenses are listed only when there is at least one.
                if (summary.expUnpaid.isNotEmpty()) {
                    Text(
                        summary.expUnpaid.joinToString(", ") { it.name },
                        color = C.sub, fontSize = 12.sp
                    )
                }
            }
        }

        // ── 저축·투자 카드 ────────────────────────────────────────────────────
        item {
            SectionCard(title = "저축·투자") {
                StatRow(label = "예정금액", value = money(summary.savPlanned))
                StatRow(label = "실제금액", value = money(summary.savActual), valueColor = C.blue)
                StatRow(
                    label = "미납 ${summary.savUnpaid.size}건",
                    value = money(summary.savUnpaidAmount),
                    valueColor = if (summary.savUnpaid.isEmpty()) C.green else C.amber
                )
                // Same rule as for fixed expenses: savings names are listed only when something is
                // unpaid.
                if (summary.savUnpaid.isNotEmpty()) {
                    Text(
                        summary.savUnpaid.joinToString(", ") { it.name },
                        color = C.sub, fontSize = 12.sp
                    )
                }
            }
        }

        // ── 비율 & 잔여금 카드 ───────────────────────────────────────────────
        item {
            SectionCard(title = "비율 · 잔여") {
                // All three ratios come precomputed from the summary and are only formatted here.
                StatRow(label = "지출률",  value = Fmt.pct(summary.expRate))
                StatRow(label = "저축률",  value = Fmt.pct(summary.savRate))
                StatRow(label = "잔여금 비율", value = Fmt.pct(summary.remainRate))
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = C.blueLine
                )
                // The remaining amount is highlighted as the card's key figure, below the divider
                // that separates it from the ratios.
                StatRow(label = "잔여금액", value = money(summary.remaining), big = true)
            }
        }

        // ── 통장별 현황 카드 ─────────────────────────────────────────────────
        item {
            SectionCard(title = "통장별 자금 현황 (월말)") {
                // With no accounts, only the hint is shown, because the loop below then draws
                // nothing.
                if (accounts.isEmpty()) {
                    EmptyHint("통장 메뉴에서 통장을 추가하세요.")
                }
                accounts.forEach { acc ->
                    val bal = Calc.accountStatus(acc, ym, allTx, allEntries)
                    StatRow(label = acc.name, value = money(bal.endBalance))
                }
            }
        }
    }

    // ── 다이얼로그 ────────────────────────────────────────────────────────────
    if (showSalaryDlg) {
        // onSave forwards only the entered value to vm.setSalary and does not clear showSalaryDlg
        // itself.
        SalaryDialog(
            ym      = ym,
            salary  = summary.salary,
            onDismiss = { showSalaryDlg = false },
            onSave  = { vm.setSalary(it) }
        )
    }
    if (showResetDlg) {
        // The month label is built here so the confirmation message names the month being reset.
        val label = Ym.label(ym)
        // onConfirm calls vm.resetChecks(null) without clearing showResetDlg, so only onDismiss
        // closes the dialog from this side.
        ConfirmDialog(
            title          = "체크박스 초기화",
            message        = "${label}의 고정지출·저축 체크를 모두 해제할까요?\n(실제 금액 입력값도 지워집니다)",
            confirmLabel   = "초기화",
            danger         = true,
            onDismiss      = { showResetDlg = false },
            onConfirm      = { vm.resetChecks(null) }
        )
    }
}
