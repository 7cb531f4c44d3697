/*
 * Fills a four-cell stat grid for the month, switching label wording between saving and spending
 * by isSaving.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kr.welvalor.asset.data.Entry

internal class StatGridItem(
    val isSaving: Boolean, val plannedTotal: Long, val actualTotal: Long,
    val word: String, val unpaid: List<Entry>, val entries: List<Entry>,
    val yearSums: Map<Long, Long>, val year: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each cell receives the modifier StatGrid supplies. The unpaid amount sums planned values
        // and is green only when nothing is unpaid. Its count hint is hidden for a month with no
        // entries.
        StatGrid(
            { m -> MiniStat(if (isSaving) "저축 예정" else "지출 예정", money(plannedTotal), m) },
            { m -> MiniStat(if (isSaving) "실제 저축" else "실제 지출", money(actualTotal), m, valueColor = C.blue) },
            { m -> MiniStat("미$word", money(unpaid.sumOf { it.planned }), m, valueColor = if (unpaid.isEmpty()) C.green else C.amber,
                hint = if (entries.isEmpty()) null else "${unpaid.size}건 남음") },
            { m -> MiniStat("올해 누적", money(yearSums.values.sum()), m, hint = "${year}년 실제 $word") },
        )
    }
}
