/*
 * Wraps the screen's list state in an object that can be passed wherever a LazyListScope content
 * lambda is expected. Building the list is then a single invoke call with the scope.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Entry

// Content of the items list; forwards the captured screen state to addItemsList.
internal class ItemsListBuilder(
    private val isSaving: Boolean, private val unpaid: List<Entry>,
    private val model: AppViewModel, private val ymState: State<Int>,
    private val plannedTotal: Long, private val actualTotal: Long, private val word: String,
    private val entries: List<Entry>, private val yearSums: Map<Long, Long>, private val year: Int,
    private val dialogOpen: MutableState<Boolean>, private val totals: Map<String, Long>,
    private val input: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments go by position in constructor order, with the scope last. Several share a type
        // (two Longs, two List<Entry>), so a reordering on either side still compiles but swaps
        // values.
        addItemsList(isSaving, unpaid, model, ymState, plannedTotal, actualTotal, word, entries, yearSums, year, dialogOpen, totals, input, scope)
    }
}
