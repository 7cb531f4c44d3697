/*
 * Renders the items section: isSaving switches the title and empty hint between savings and
 * fixed-expense wording. The reset button shows only while an entry is checked. Row taps never
 * edit data here; they write into the caller's MutableState holders (askReset, editEntry) or call
 * vm.toggle, so the caller owns the dialog and editor state.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.logic.Calc
import kr.welvalor.asset.logic.Fmt

// 항목 섹션: 체크된 항목이 있으면 초기화 버튼, 항목마다 비율·올해 합계·계좌 표시
@Composable
fun LazyItemScope.ItemsScreenSectionItem(
    isSaving: Boolean,
    entries: List<Entry>,
    askReset: MutableState<Boolean>,
    vm: AppViewModel,
    plannedTotal: Long,
    yearSums: Map<Long, Long>,
    accName: Map<Long, String>,
    editEntry: MutableState<Entry?>,
) {
    // The reset button only sets askReset to true, so the caller decides whether checks are really
    // cleared.
    SectionCard(if (isSaving) "저축·투자 항목" else "고정지출 항목",
        trailing = {
            if (entries.any { it.checked }) SmallButton("체크 초기화", { askReset.value = true })
        },
        body = {
            if (entries.isEmpty())
                EmptyHint("아래 [항목 추가]로 ${if (isSaving) "적금·주택청약·주식" else "월세·보험료·통신비"} 같은 항목을 등록하세요.")
            entries.forEachIndexed { idx, e ->
                if (idx > 0) HorizontalDivider(color = C.blueLine)
                // Parts are joined with " · ", and an empty list becomes null so EntryRow gets no
                // stats line, as for a fixed-expense entry with no yearSums key.
                val stats = buildList {
                    if (isSaving) add("비율 ${Fmt.pct(Calc.share(e.planned, plannedTotal))}")
                    // An entry missing from yearSums leaves out the year total instead of showing
                    // zero.
                    yearSums[e.itemId]?.let { add("올해 ${money(it)}") }
                }.joinToString(" · ").ifEmpty { null }
                EntryRow(e,
                    detail = stats,
                    ac = e.accountId?.let { accName[it] },
                    onToggle = { vm.toggle(e) },
                    onClick = { editEntry.value = e })
            }
        })
}
