/*
 * Wraps the accounts screen's captured values and state holders so the screen's lazy list content
 * can be passed around as a plain (LazyListScope) -> Unit function. Invoking it hands everything
 * to accountsListItems.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.MonthRec
import kr.welvalor.asset.data.Tx

class AccountsListContent(
    private val accounts: List<Account>,
    private val model: AppViewModel,
    private val ym: State<Int>,
    private val addAcc: MutableState<Boolean>,
    private val accountsState: State<List<Account>>,
    private val txAdd: MutableState<Boolean>,
    private val allocTotal: Long,
    private val allocOf: Map<Long, Long>,
    private val editAcc: MutableState<Account?>,
    private val month: State<MonthRec?>,
    private val txs: State<List<Tx>>,
    private val entries: State<List<Entry>>,
    private val allocAcc: MutableState<Account?>,
    private val txEdit: MutableState<Tx?>,
    private val accName: Map<Long, String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments go positionally in constructor order, and the receiving scope is appended
        // last.
        accountsListItems(accounts, model, ym, addAcc, accountsState, txAdd, allocTotal, allocOf, editAcc, month, txs, entries, allocAcc, txEdit, accName, scope)
    }
}
