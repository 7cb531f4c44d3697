/*
 * Lists, for each group, how much of this month's planned amount was actually paid, then the
 * overall actual and planned totals.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Grp
import kr.welvalor.asset.data.paidAmount

internal class SectionCardItem(
    val actualTotal: Long, val plannedTotal: Long, val entries: List<Entry>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionCard("구분별 저축 (이번 달)") {
            // Rows follow Grp.all order, so an entry whose grp is not in Grp.all lands in no row.
            Grp.all.forEach { g ->
                // Entries without a group count as savings
                val group = entries.filter { (it.grp ?: "SAVING") == g }
                // A group with no entries gets no row.
                if (group.isEmpty()) return@forEach
                // Actual counts only checked entries via paidAmount, while planned counts all
                // of them. For example, planned amounts of 100 and 50 with only the first checked
                // show its paid amount over 150.
                StatRow(Grp.label(g), "${money(group.filter { it.checked }.sumOf { it.paidAmount })} / ${money(group.sumOf { it.planned })}")
            }
            HorizontalDivider(Modifier.padding(vertical = 4.dp), color = C.blueLine)
            // These totals come from the constructor rather than from the rows above, so they need
            // not match the rows' sum.
            StatRow("전체 저축·투자", "${money(actualTotal)} / ${money(plannedTotal)}", big = true)
            Text("실제 / 예정 · 투자는 넣은 금액 기준 (평가금액·수익률 제외)", color = C.sub, fontSize = 12.sp)
        }
    }
}
