/*
 * Lazy-list item that passes this month's transactions, the shared edit state and the account-name
 * map unchanged to MonthTxList inside a SectionCard.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kr.welvalor.asset.data.Tx

@Composable
fun LazyItemScope.AccountsMonthTxItem(
    monthTx: List<Tx>,
    txEditState: MutableState<Tx?>,
    accName: Map<Long, String>
) {
    SectionCard("이번 달 입출금 · 이체") {
        MonthTxList(monthTx, txEditState, accName)
    }
}
