/*
 * Shows one month's entries of a single kind, either fixed expenses or savings and investments, as
 * a summary card, an optional savings card, the entry list and a note, with a floating button for
 * adding items. The view model's flows feed remembered filters: one for the selected month and one
 * for checked entries across that month's year. Row, button and dialog callbacks go back into the
 * view model. Local flags and nullable holders decide which dialog is open, and the entry dialog
 * can open the item dialog by fetching the item in a coroutine.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Item
import kr.welvalor.asset.data.paidAmount
import kr.welvalor.asset.logic.Ym

/** 고정지출 / 저축·투자 탭. kind가 "SAVING"이면 저축·투자 화면. */
@Composable
fun ItemsScreen(vm: AppViewModel, kind: String) {
    // Each flow is collected as Compose state, so any change in month, entries, types or accounts
    // recomposes the whole screen.
    val ym by vm.ym.collectAsState()
    val allEntries by vm.allEntries.collectAsState()
    val savingTypes by vm.savingTypes.collectAsState()
    val accounts by vm.accounts.collectAsState()
    val allAccounts by vm.allAccounts.collectAsState()

    // 다이얼로그 상태
    var showAdd by remember { mutableStateOf(false) }
    // A non-null value here opens the matching dialog further down, and each dialog's dismiss
    // callback sets it back to null.
    val editItemState = remember { mutableStateOf<Item?>(null) }
    var editItem by editItemState
    var editEntry by remember { mutableStateOf<Entry?>(null) }
    var confirmReset by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Only the exact string "SAVING" switches on the savings labels, the savings card and the
    // yearly detail per row. The list itself is filtered by kind whatever its value.
    val isSaving = kind == "SAVING"
    // Recomputed only when entries, month or kind change, and keeps only entries whose ym equals
    // the selected month exactly.
    val list = remember(allEntries, ym, kind) { allEntries.filter { it.ym == ym && it.kind == kind } }
    val curYear = Ym.year(ym)
    // 올해 체크된 항목의 실제 납입/납부 금액을 항목별로 합산
    val checkedByItem = remember(allEntries, curYear, kind) {
        // Covers every month of the selected year, not just the current one, and only checked
        // entries. For example, an item paid 100000 in January and 120000 in March maps to 220000.
        // Items with no checked entry are missing from the map, so their rows get no yearly
        // detail.
        allEntries.filter { Ym.year(it.ym) == curYear && it.checked && it.kind == kind }
            .groupBy { it.itemId }
            .mapValues { (_, entries) -> entries.sumOf { it.paidAmount } }
    }
    // This map is rebuilt on every recomposition and is not remembered. An entry whose accountId
    // has no match yields null, and its row then drops the withdrawal text.
    val acctName = allAccounts.associate { it.id to it.name }

    // The planned total counts every entry of the month, while the paid total counts only checked
    // ones through paidAmount, so an entered actual amount can replace the plan.
    val plannedTotal = list.sumOf { it.planned }
    val paidTotal = list.filter { it.checked }.sumOf { it.paidAmount }
    val unchecked = list.filter { !it.checked }

    val payLabel = if (isSaving) "납입" else "납부"

    Box(Modifier.fillMaxSize()) {
        LazyColumn(contentPadding = PaddingValues(bottom = 96.dp)) {
            item {
                MonthBar(ym) { vm.setYm(it) }
            }

            // 요약
            item {
                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                    Column(Modifier.padding(18.dp)) {
                        Text(
                            if (isSaving) "이번 달 저축·투자(계획 합계)" else "이번 달 고정 지출(계획 합계)",
                            color = C.sub, fontSize = 12.sp
                        )
                        Text(money(plannedTotal), color = C.text, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        // The guard avoids dividing by zero when nothing is planned. With planned
                        // 500000 and paid 250000 this gives 50. Paying more than planned can push
                        // it past 100 and make the remaining amount negative.
                        val pct = if (plannedTotal > 0) (paidTotal * 100 / plannedTotal).toInt() else 0
                        Text(
                            "$payLabel ${money(paidTotal)} · 남은 ${money(plannedTotal - paidTotal)} · ${pct}%",
                            color = C.sub, fontSize = 12.sp
                        )
                        if (list.isNotEmpty()) {
                            // The done count is derived as the total minus the unchecked entries
                            // rather than counted separately.
                            Text(
                                "$payLabel 완료 ${list.size - unchecked.size}/${list.size}",
                                color = C.sub, fontSize = 12.sp,
                                modifier = Modifier.padding(top = 6.dp)
                            )
                        }
                        if (unchecked.isNotEmpty()) {
                            Column(Modifier.padding(top = 6.dp).fillMaxWidth()) {
                                // The prefix combines with payLabel to read as not yet paid,
                                // followed by the count and the planned sum of the unchecked
                                // entries.
                                Text("미$payLabel ${unchecked.size}건 · ${money(unchecked.sumOf { it.planned })}",
                                    color = C.blue, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                                unchecked.forEach {
                                    Text("• ${it.name}  ${money(it.planned)}", color = C.sub, fontSize = 12.sp)
                                }
                            }
                        }
                        // Adds the yearly sums of all items, so it equals the total of checked
                        // paid amounts for this kind across the year.
                        Text(
                            "${curYear}년 누적 $payLabel ${money(checkedByItem.values.sum())}",
                            color = C.sub, fontSize = 12.sp,
                            modifier = Modifier.padding(top = 6.dp)
                        )
                    }
                }
            }

            // Appears only for savings with at least one entry this month. Its numbers reuse the
            // same month totals as the summary.
            if (isSaving && list.isNotEmpty()) {
                item {
                    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                        Column(Modifier.padding(18.dp)) {
                            Text("체크한 항목", color = C.sub, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            Row(
                                Modifier.fillMaxWidth().padding(top = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("${list.count { it.checked }}/${list.size}개", color = C.text, fontSize = 14.sp)
                                Text("납입 ${money(paidTotal)}", color = C.blue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                            Text("계획 ${money(plannedTotal)}", color = C.sub, fontSize = 12.sp)
                        }
                    }
                }
            }

            item {
                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                    Column(Modifier.padding(18.dp)) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                if (isSaving) "저축·투자 항목" else "고정지출 항목",
                                color = C.text, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f)
                            )
                            // This only raises the confirmation flag. The reset itself runs from
                            // the confirm dialog.
                            TextButton(onClick = { confirmReset = true }) {
                                Text("체크박스 초기화", color = C.text, fontSize = 12.sp)
                            }
                        }
                        if (list.isEmpty()) {
                            Text(
                                if (isSaving) "이번 달 저축·투자 항목이 없습니다." else "이번 달 고정지출이 없습니다.",
                                color = C.sub, fontSize = 14.sp,
                                modifier = Modifier.padding(vertical = 24.dp).fillMaxWidth(),
                                textAlign = TextAlign.Center
                            )
                        } else {
                            Column(Modifier.padding(top = 4.dp)) {
                                list.forEachIndexed { idx, e ->
                                    if (idx > 0) HorizontalDivider(color = Color(0xFF232730))
                                    EntryRow(
                                        e = e,
                                        detail = if (isSaving) checkedByItem[e.itemId]?.let { "올해 누적 ${money(it)}" } else null,
                                        ac = acctName[e.accountId],
                                        onToggle = { vm.saveEntry(e.copy(checked = !e.checked)) },
                                        onClick = { editEntry = e }
                                    )
                                }
                                Row(
                                    Modifier.fillMaxWidth().padding(top = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text("이번 달 합계", color = C.sub, fontSize = 14.sp, modifier = Modifier.weight(1f))
                                    Text(money(plannedTotal), color = C.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }

            // 안내 문구
            item {
                Text(
                    if (isSaving) "※ 저축/투자는 스펙시트를 기준으로 납입(실제) 금액을 관리합니다." else "※ 고정지출은 계획(예정) 금액 기준입니다. 납부 금액이 변동된 경우 체크 후 납부금액을 별도로 입력해야 합니다.",
                    color = C.sub, fontSize = 11.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
        }

        // 추가 FAB
        ExtendedFloatingActionButton(
            text = { Text("항목 추가") },
            icon = { Icon(Icons.Filled.Add, contentDescription = null) },
            onClick = { showAdd = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            containerColor = C.blue,
            contentColor = Color.White
        )
    }

    if (showAdd) {
        // Passing null as the item puts the dialog in add mode, and deleting does nothing here
        // because there is nothing to delete.
        ItemDialog(null, savingTypes, accounts, onDismiss = { showAdd = false }, onSave = { vm.addItem(it) }, onDelete = {})
    }

    editItem?.let { item ->
        ItemDialog(item, savingTypes, accounts,
            onDismiss = { editItem = null },
            onSave = { vm.updateItem(it) },
            onDelete = { vm.deleteItem(it.id) })
    }

    // Closing the entry dialog does not depend on the item lookup, and the item dialog opens only
    // once ItemsScreenEditLoader has found the item.
    editEntry?.let { entry ->
        EntryDialog(entry, onDismiss = { editEntry = null },
            onSave = { vm.saveEntry(it) },
            onEditItem = {
                scope.launch {
                    // A missing or deleted item leaves editItem null, with a message instead.
                    ItemsScreenEditLoader(vm, entry, editItemState)
                }
            })
    }

    // The message warns that actual amounts are cleared too, but only the kind is passed to
    // resetChecks.
    if (confirmReset) {
        ConfirmDialog(
            title = "체크박스 초기화",
            message = "${Ym.label(ym)}의 ${if (isSaving) "저축·투자" else "고정지출"} 체크를 모두 해제할까요?\n(실제 금액 입력값도 지워집니다)",
            confirmLabel = "초기화", danger = true,
            onDismiss = { confirmReset = false },
            onConfirm = { vm.resetChecks(kind) }
        )
    }
}

/**
 * Draws one entry row: name and saving type, an optional line with account and detail, the planned
 * and actual amounts, and a checkbox. A tap on the row calls onClick, and the checkbox calls
 * onToggle.
 */
@Composable
fun EntryRow(
    e: Entry,
    detail: String?,
    ac: String?,
    onToggle: () -> Unit,
    onClick: () -> Unit
) {
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(e.name, color = C.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                e.savingTypeName?.let {
                    Text("  $it", color = C.sub, fontSize = 12.sp)
                }
            }
            // Null parts are dropped before joining. With ac "A" and detail null the line is just
            // the withdrawal text. With both null the string is empty and the line is skipped.
            val subLine = listOfNotNull(
                ac?.let { "출금: $it" },
                detail
            ).joinToString(" · ")
            if (subLine.isNotEmpty()) Text(subLine, color = C.sub, fontSize = 12.sp)
        }
        // 실제 금액이 계획과 다르면 체크된 경우 계획 금액에 취소선
        val changed = e.actual != null && e.actual != e.planned
        val strike = changed && e.checked
        Column(horizontalAlignment = Alignment.End) {
            Text(
                money(e.planned),
                color = if (strike) C.sub else C.text,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                textDecoration = if (strike) TextDecoration.LineThrough else null
            )
            // The changed check above guarantees that actual is non-null here.
            if (changed) Text("실제 ${money(e.actual!!)}", color = C.blue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        // 체크박스를 키워서 누르기 쉽게
        Box(Modifier.padding(start = 6.dp), contentAlignment = Alignment.TopStart) {
            // The new checked value is ignored, and onToggle flips the entry's own checked state
            // instead. The checkbox handles its own taps, so tapping it toggles without opening
            // the row's edit dialog.
            Checkbox(
                checked = e.checked,
                onCheckedChange = { onToggle() },
                modifier = Modifier.scale(1.25f),
                colors = CheckboxDefaults.colors(checkedColor = C.blue)
            )
        }
    }
}
