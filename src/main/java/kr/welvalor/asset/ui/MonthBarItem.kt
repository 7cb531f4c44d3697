/*
 * Renders the month bar as one lazy-list item, showing ymState's month and passing a picked month
 * to the model.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kr.welvalor.asset.AppViewModel

internal class MonthBarItem(
    val model: AppViewModel,
    val ymState: State<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MonthBar(ym = ymState.value) { model.setYm(it) }
    }
}
