/*
 * Renders one account's card for the selected month. Calc.accountStatus derives the figures from
 * the account, month, transactions and entries. The card shows the month-end balance and the
 * month's deposits and withdrawals. When the month has entries paid from this account, it also
 * shows their paid total and names. AccountsScreenEditButton receives editAcc, so editing is
 * handled there.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Tx
import kr.welvalor.asset.logic.Calc
import kr.welvalor.asset.logic.Ym

@Composable
internal fun LazyItemScope.AccountItem(
    account: Account,
    ym: State<Int>,
    txs: State<List<Tx>>,
    all: State<List<Entry>>,
    editAcc: MutableState<Account?>,
) {
    val status = Calc.accountStatus(account, ym.value, txs.value, all.value)
    // Entries of the selected month that are paid from this account
    val list = all.value.filter { it.ym == ym.value && it.accountId == account.id }
    SectionCard(account.name, trailing = { AccountsScreenEditButton(account, editAcc)() }) {
        // Blank bank or purpose values are dropped and the rest joined with " · ", e.g. bank "A"
        // with an empty purpose gives "A". If both are blank, no subtitle line is drawn.
        listOf(account.bank, account.purpose).filter { it.isNotBlank() }.joinToString(" · ")
            .let { if (it.isNotEmpty()) Text(it, color = C.sub, fontSize = 13.sp, modifier = Modifier.padding(bottom = 4.dp)) }
        // A null end balance shows a not-started text naming the account's opening month instead
        // of an amount.
        StatRow("월말 잔액", status.endBalance?.let { money(it) } ?: "시작 전 (${Ym.label(account.openingYm)}부터)", big = true)
        StatRow("이번 달 입금", money(status.monthIn), valueColor = C.green)
        StatRow("이번 달 출금", money(status.monthOut), valueColor = C.red)
        if (list.isNotEmpty()) {
            StatRow("  └ 연결 항목 납부", money(status.linkedPaid))
            // Checked entries get a ✓ prefix, e.g. "✓Rent, Phone".
            Text("연결 항목: " + list.joinToString(", ") { (if (it.checked) "✓" else "") + it.name }, color = C.sub, fontSize = 12.sp)
        }
    }
}
