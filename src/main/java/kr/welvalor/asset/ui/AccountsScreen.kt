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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp

import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Tx

@Composable
fun AccountsScreen(vm: AppViewModel) {
    val ym by vm.ym.collectAsState()
    val accounts by vm.accounts.collectAsState()
    val allAccounts by vm.allAccounts.collectAsState()
    val allEntries by vm.allEntries.collectAsState()
    val allTx by vm.allTx.collectAsState()
    val allocations by vm.allocations.collectAsState()
    val monthRec by vm.monthRec.collectAsState()

    // Built from allAccounts rather than accounts, so a transaction row can still find the name of
    // any account in that wider list.
    val nameFor = allAccounts.associate { it.id to it.name }
    // If two allocations share an accountId, associate keeps the last one.
    val allocMap = allocations.associate { it.accountId to it.amount }
    // Only accounts in the current list count, and an account with no allocation adds 0:
    // allocations A=100 with B absent gives 100.
    val totalAlloc = accounts.sumOf { allocMap[it.id] ?: 0L }
    // The id breaks ties within a day, so two transactions on day 5 with ids 7 and 3 show 3 first.
    val txsSorted = allTx.filter { it.ym == ym }.sortedWith(compareBy({ it.day }, { it.id }))

    // Each nullable holds the item whose dialog is open, and null means that dialog is closed.
    var showAddAccount by remember { mutableStateOf(false) }
    var editingAccount by remember { mutableStateOf<Account?>(null) }
    var allocating by remember { mutableStateOf<Account?>(null) }
    var editingTx by remember { mutableStateOf<Tx?>(null) }
    var showAddTx by remember { mutableStateOf(false) }

    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        item { accountsSummary(vm, ym) }
        item { accountsTotals(accounts, { showAddAccount = true }, { showAddTx = true }) }

        if (accounts.isNotEmpty()) {
            item { accountsSection(ym, totalAlloc, accounts, allocMap, { allocating = it }, monthRec) }
        }

        if (accounts.isEmpty()) {
            item { accountsEmptyState() }
        }
        // The per-id key lets Compose keep each row's identity when accounts are added, removed or
        // reordered.
        accounts.forEach { a ->
            item(key = "acc${a.id}") { accountRow(a, ym, allTx, allEntries, { editingAccount = it }) }
        }

        if (txsSorted.isNotEmpty()) {
            item { sortedTxsSection(txsSorted, { editingTx = it }, nameFor) }
        }
    }

    if (showAddAccount) {
        AccountDialog(
            account = null,
            ymNow = ym,
            onDismiss = { showAddAccount = false },
            onSave = { vm.addAccount(it) },
            onDelete = {},
        )
    }
    editingAccount?.let { a ->
        AccountDialog(
            account = a,
            ymNow = ym,
            onDismiss = { editingAccount = null },
            onSave = { vm.updateAccount(it, a.defaultAllocation) },
            onDelete = { vm.deleteAccount(it) },
        )
    }
    allocating?.let { a ->
        val cur = allocMap[a.id] ?: 0L
        AllocationDialog(
            account = a,
            ymNow = ym,
            current = cur,
            onDismiss = { allocating = null },
            onSave = { vm.setAllocation(a.id, it) },
        )
    }
    if (showAddTx) {
        TxDialog(
            editing = null,
            ymNow = ym,
            allAccounts = accounts,
            onDismiss = { showAddTx = false },
            onSave = { vm.saveTx(it) },
            onDelete = {},
        )
    }
    // The dialog opens on the transaction's own month, not the screen's selected ym.
    editingTx?.let { t ->
        TxDialog(
            editing = t,
            ymNow = t.ym,
            allAccounts = accounts,
            onDismiss = { editingTx = null },
            onSave = { vm.saveTx(it) },
            onDelete = { vm.deleteTx(it) },
        )
    }
}
