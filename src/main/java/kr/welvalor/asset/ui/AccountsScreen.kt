/*
 * Shows one month's accounts, allocations and transactions in a scrolling list, and opens the
 * dialogs that edit them. It reads the view model's state flows, so any change there recomposes
 * the screen. Lookup maps and a sorted transaction list are rebuilt on each recomposition. Rows
 * and buttons only set local dialog state; the dialogs then call the view model's add, update,
 * delete and save methods.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp

import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.MonthRec
import kr.welvalor.asset.data.Tx

@Composable
fun AccountsScreen(vm: AppViewModel) {
    // The list parts read these as State, so each is kept as its State and read through `by`.
    val ymState = vm.ym.collectAsState()
    val ym by ymState
    val accountsState = vm.accounts.collectAsState()
    val accounts by accountsState
    val allAccounts by vm.allAccounts.collectAsState()
    val allEntries = vm.allEntries.collectAsState()
    val allTx = vm.allTx.collectAsState()
    val allocations by vm.allocations.collectAsState()
    val monthRec = vm.monthRec.collectAsState()

    // Built from allAccounts rather than accounts, so a transaction row can still find the name of
    // any account in that wider list.
    val nameFor = allAccounts.associate { it.id to it.name }
    // If two allocations share an accountId, associate keeps the last one.
    val allocMap = allocations.associate { it.accountId to it.amount }
    // Only accounts in the current list count, and an account with no allocation adds 0:
    // allocations A=100 with B absent gives 100.
    val totalAlloc = accounts.sumOf { allocMap[it.id] ?: 0L }
    // Each nullable holds the item whose dialog is open, and null means that dialog is closed.
    val showAddAccountState = remember { mutableStateOf(false) }
    var showAddAccount by showAddAccountState
    val editingAccountState = remember { mutableStateOf<Account?>(null) }
    var editingAccount by editingAccountState
    val allocatingState = remember { mutableStateOf<Account?>(null) }
    var allocating by allocatingState
    val editingTxState = remember { mutableStateOf<Tx?>(null) }
    var editingTx by editingTxState
    val showAddTxState = remember { mutableStateOf(false) }
    var showAddTx by showAddTxState

    LazyColumn(
        contentPadding = PaddingValues(bottom = 24.dp),
        content = AccountsListContent(accounts, vm, ymState, showAddAccountState, accountsState,
            showAddTxState, totalAlloc, allocMap, editingAccountState, monthRec, allTx, allEntries,
            allocatingState, editingTxState, nameFor),
    )

    if (showAddAccount) {
        AccountDialog(
            account = null,
            ym = ym,
            onDismiss = { showAddAccount = false },
            onSave = { vm.addAccount(it) },
            onDelete = {},
        )
    }
    editingAccount?.let { a ->
        AccountDialog(
            account = a,
            ym = ym,
            onDismiss = { editingAccount = null },
            onSave = { vm.updateAccount(it, a.defaultAllocation) },
            onDelete = { vm.deleteAccount(it) },
        )
    }
    allocating?.let { a ->
        val cur = allocMap[a.id] ?: 0L
        AllocationDialog(
            account = a,
            ym = ym,
            amount = cur,
            onDismiss = { allocating = null },
            onSave = { vm.setAllocation(a.id, it) },
        )
    }
    if (showAddTx) {
        TxDialog(
            tx = null,
            ym = ym,
            accounts = accounts,
            onDismiss = { showAddTx = false },
            onSave = { vm.saveTx(it) },
            onDelete = {},
        )
    }
    // The dialog opens on the transaction's own month, not the screen's selected ym.
    editingTx?.let { t ->
        TxDialog(
            tx = t,
            ym = t.ym,
            accounts = accounts,
            onDismiss = { editingTx = null },
            onSave = { vm.saveTx(it) },
            onDelete = { vm.deleteTx(it) },
        )
    }
}

/** 통장 화면의 목록. AccountsListContent 가 화면 상태를 그대로 넘겨 준다. */
internal fun accountsListItems(
    accounts: List<Account>, model: AppViewModel, ym: State<Int>, addAcc: MutableState<Boolean>,
    accountsState: State<List<Account>>, txAdd: MutableState<Boolean>, allocTotal: Long,
    allocOf: Map<Long, Long>, editAcc: MutableState<Account?>, month: State<MonthRec?>,
    txs: State<List<Tx>>, entries: State<List<Entry>>, allocAcc: MutableState<Account?>,
    txEdit: MutableState<Tx?>, accName: Map<Long, String>, scope: LazyListScope,
) = with(scope) {
    item { AccountsScreenMonthBarItem(model, ym)() }
    item { AccountsScreenButtonRow(addAcc, accountsState, txAdd)() }

    if (accounts.isNotEmpty()) {
        item { AccountsScreenSectionItem(ym, allocTotal, accountsState, allocOf, allocAcc, month)() }
    }

    if (accounts.isEmpty()) {
        item { SectionCard { EmptyHint("[+ 통장 추가]로 월급 통장·생활비 통장 같은 통장을 등록하세요.") } }
    }
    // The per-id key lets Compose keep each row's identity when accounts are added, removed or
    // reordered.
    accounts.forEach { a ->
        item(key = "acc${a.id}") { AccountItem(a, ym, txs, entries, editAcc) }
    }

    // The id breaks ties within a day, so two transactions on day 5 with ids 7 and 3 show 3 first.
    val txsSorted = txs.value.filter { it.ym == ym.value }.sortedWith(compareBy({ it.day }, { it.id }))
    if (txsSorted.isNotEmpty()) {
        item { AccountsMonthTxItem(txsSorted, txEdit, accName) }
    }
}
