/*
 * Renders the monthly home dashboard. It collects the view model's month, month record, entries
 * and accounts as Compose state, then derives a monthly summary, year-to-date totals, lifetime
 * savings and per-account payments, and lays them out as cards in a lazy column. Each derived
 * value is remembered against the state it reads, so it is recomputed only when those inputs
 * change. Taps set local flags that open the salary or entry dialog. Saves and check toggles go
 * back to the view model, whose flows then change and trigger recomposition.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Kind
import kr.welvalor.asset.data.paidAmount
import kr.welvalor.asset.logic.Calc
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym

@Composable
fun HomeScreen(vm: AppViewModel) {
    val ym by vm.ym.collectAsState()
    val monthRec by vm.monthRec.collectAsState()
    val allEntries by vm.allEntries.collectAsState()
    val allAccounts by vm.allAccounts.collectAsState()

    // monthRec is a key because the salary comes from it. With no record for the month, the salary
    // passed in is null and the summary carries a null salary.
    val summary = remember(allEntries, ym, monthRec) { Calc.month(ym, monthRec?.salary, allEntries) }

    // 연누계: 같은 해, ym 포함+이전의 체크된 항목, 지출/저축 따로
    val year = Ym.year(ym)
    val ytd = remember(allEntries, year, ym) {
        // Keeps only checked entries from the same year whose month is not after the shown one.
        // For a March view, January to March count and April is excluded.
        val list = allEntries.filter { Ym.year(it.ym) == year && it.ym <= ym && it.checked }
        // Produces a pair with expenses first and savings second. Kinds are matched as literal
        // strings, so entries of any other kind fall out of both sums.
        list.filter { it.kind == "EXPENSE" }.sumOf { it.paidAmount } to
            list.filter { it.kind == "SAVING" }.sumOf { it.paidAmount }
    }
    // Keyed on ym as well as entries, so changing the shown month recomputes the lifetime total up
    // to that month.
    val savedEver = remember(allEntries, ym) { Calc.totalSavedEver(allEntries, ym) }

    // 출금 통장별 이번 달 납부
    val byAccount = remember(allEntries, ym) { Calc.paidByAccount(ym, allEntries) }
    // Rebuilt on every recomposition. If two accounts share an id, associate keeps the last one.
    val accountNameById = allAccounts.associate { it.id to it.name }

    // Both dialog flags live outside the LazyColumn, so scrolling a card off screen does not reset
    // them. A non-null editEntry means its dialog is open.
    var salaryDialogOpen by remember { mutableStateOf(false) }
    var editEntry by remember { mutableStateOf<Entry?>(null) }

    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        item { MonthBar(ym) { vm.setYm(it) } }

        // The salary prompt card appears only while the summary has no salary.
        if (summary.salary == null) {
            item {
                SectionCard {
                    Text(
                        "이 달 월급이 아직 없어요. 월급을 입력하면 비율과 잔여금액이 계산됩니다.",
                        color = C.sub,
                    )
                    Button(
                        onClick = { salaryDialogOpen = true },
                        colors = ButtonDefaults.buttonColors(containerColor = C.blue),
                        modifier = Modifier.padding(top = 8.dp),
                    ) { Text("월급 입력") }
                }
            }
        }

        // 한눈 요약
        item {
            StatGrid(
                { m -> MiniStat("이번 달 월급", money(summary.salary), m, C.blueDark) },
                { m ->
                    MiniStat(
                        "잔여금액",
                        money(summary.remaining),
                        m,
                        if ((summary.remaining ?: 0L) < 0) C.red else C.green,
                    )
                },
                { m -> MiniStat("고정지출 예정", money(summary.expPlanned), m) },
                { m -> MiniStat("실제 지출", money(summary.expActual), m, C.blue) },
                { m -> MiniStat("저축 예정", money(summary.savPlanned), m) },
                { m -> MiniStat("실제 저축", money(summary.savActual), m, C.blue) },
                { m -> MiniStat("지출률", Fmt.pct(summary.expRate), m, C.amber) },
                { m -> MiniStat("저축률", Fmt.pct(summary.savRate), m, C.teal) },
            )
        }

        // 이번 달 자금 흐름
        item {
            SectionCard("이번 달 자금 흐름") {
                StatRow("월급", money(summary.salary), onClick = { salaryDialogOpen = true })
                StatRow("− 실제 지출", money(summary.expActual))
                StatRow("− 실제 저축", money(summary.savActual))
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = C.blueLine,
                )
                StatRow("잔여금액", money(summary.remaining), big = true)
                StatRow("잔여금 비율", Fmt.pct(summary.remainRate))
                StatRow("계획대로 다 내면 남는 금액", money(summary.planRemaining))
            }
        }

        // 누적 저축과 연누계
        item {
            SectionCard("누적") {
                StatRow("현재까지 누적 저축금액", money(savedEver), big = true)
                StatRow(
                    "${year}년 실제 지출 (1월~${Ym.month(ym)}월)",
                    money(ytd.first),
                )
                StatRow(
                    "${year}년 실제 저축 (1월~${Ym.month(ym)}월)",
                    money(ytd.second),
                )
            }
        }

        // 출금 통장별 이번 달 납부, 금액 큰 순
        if (byAccount.isNotEmpty()) {
            item {
                SectionCard("출금 통장별 이번 달 납부") {
                    // Largest totals come first. sortedByDescending is stable, so equal totals
                    // keep the map's iteration order.
                    for ((accId, total) in byAccount.entries.sortedByDescending { it.value }) {
                        // An id with no matching account, including a null key, falls back to the
                        // fixed unassigned label.
                        val name = accountNameById[accId] ?: "통장 미지정"
                        StatRow(name, money(total))
                    }
                }
            }
        }

        // 아직 안 낸 지출·저축 항목
        val unchecked = summary.expUnpaid + summary.savUnpaid
        // Unpaid expenses are listed before unpaid savings because of the order of the
        // concatenation.
        if (unchecked.isNotEmpty()) {
            item {
                SectionCard("아직 안 낸 항목 ${unchecked.size}건") {
                    unchecked.forEachIndexed { idx, e ->
                        if (idx > 0) HorizontalDivider(color = C.blueLine)
                        val kind = Kind.label(e.kind)
                        // A null accountId or an unknown id gives a null label.
                        val accountLabel = e.accountId?.let { accountNameById[it] }
                        EntryRow(
                            e = e,
                            detail = kind,
                            ac = accountLabel,
                            onToggle = { vm.toggle(e) },
                            onClick = { editEntry = e },
                        )
                    }
                }
            }
        } else if (summary.hasEntries) {
            item {
                SectionCard {
                    Text("이번 달 정해진 지출·저축을 모두 처리했어요.", color = C.sub)
                }
            }
        }
    }

    // The dialog is composed after the list, outside it. onDismiss clears the flag that keeps it
    // open.
    if (salaryDialogOpen) {
        SalaryDialog(
            ym = ym,
            salary = summary.salary,
            onDismiss = { salaryDialogOpen = false },
            onSave = { n -> vm.setSalary(n) },
        )
    }
    // Saving hands the updated entry to the view model. onEditItem writes a fixed notice into
    // vm.message.
    editEntry?.let { e ->
        EntryDialog(
            entry = e,
            onDismiss = { editEntry = null },
            onSave = { upd -> vm.saveEntry(upd) },
            onEditItem = { vm.message.value = "항목 수정은 고정지출·저축 메뉴에서 할 수 있어요." },
        )
    }
}
