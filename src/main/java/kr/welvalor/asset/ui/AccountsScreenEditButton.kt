/*
 * Provides the 수정 button for one account. Tapping it stores that account in editAcc, with the
 * callback remembered per account.
 */
package kr.welvalor.asset.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kr.welvalor.asset.data.Account

internal class AccountsScreenEditButton(
    private val account: Account,
    private val editAcc: MutableState<Account?>,
) {
    @Composable
    operator fun invoke() {
        val onEdit = remember(account) { { editAcc.value = account } }
        SmallButton("수정", onEdit)
    }
}
