/*
 * Lays out the action buttons above the account list. Each button only flips a shared MutableState
 * flag to true, and whoever observes addAcc or txAdd reacts to it. The second button depends on
 * the account list read from state, so the row recomposes when that list changes.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.welvalor.asset.data.Account

internal class AccountsScreenButtonRow(
    private val addAcc: MutableState<Boolean>,
    private val accounts: State<List<Account>>,
    private val txAdd: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With no keys, the lambda is created once and keeps the addAcc holder captured at
            // first composition.
            val onAdd = remember { { addAcc.value = true } }
            SmallButton("+ 통장 추가", onAdd)
            // Transfers only make sense once at least one account exists
            if (accounts.value.isNotEmpty()) {
                // This lambda is remembered only while the branch is composed. If the list empties
                // and then refills, a fresh lambda is created.
                val onTx = remember { { txAdd.value = true } }
                SmallButton("+ 입출금·이체", onTx)
            }
        }
    }
}
