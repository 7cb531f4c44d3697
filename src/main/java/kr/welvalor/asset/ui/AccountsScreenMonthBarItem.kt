/*
 * Shows the month bar for the year-month read from ymState and sends each selection back to the
 * view model through setYm.
 */
package kr.welvalor.asset.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kr.welvalor.asset.AppViewModel

internal class AccountsScreenMonthBarItem(
    private val vm: AppViewModel,
    private val ymState: State<Int>,
) {
    @Composable
    operator fun invoke() {
        // Keyed on vm, so the same callback is reused across recompositions until the view model
        // changes.
        val onYmChange = remember(vm) { { i: Int -> vm.setYm(i) } }
        MonthBar(ymState.value, onYmChange)
    }
}
