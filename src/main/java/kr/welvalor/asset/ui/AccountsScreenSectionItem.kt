/*
 * Renders the monthly allocation card. It shows one tappable row per account with its amount for
 * the month, then the salary, the allocation total and what remains of the salary. allocOf and
 * allocTotal arrive as plain values, while the accounts, month and salary are read from state so
 * the card follows their changes. Tapping a row stores that account in allocAcc.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.MonthRec
import kr.welvalor.asset.logic.Ym

internal class AccountsScreenSectionItem(
    private val ym: State<Int>,
    private val allocTotal: Long,
    private val accounts: State<List<Account>>,
    private val allocOf: Map<Long, Long>,
    private val allocAcc: MutableState<Account?>,
    private val month: State<MonthRec?>,
) {
    @Composable
    operator fun invoke() {
        SectionCard("통장별 자금 배분 · ${Ym.label(ym.value)}") {
            for (account in accounts.value) {
                // Keyed on account, so each row's click stays bound to its own account.
                val onClick = remember(account) { { allocAcc.value = account } }
                // Accounts with no entry in allocOf still get a row and show 0.
                StatRow(account.name, money(allocOf[account.id] ?: 0L), onClick = onClick)
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                color = C.blueLine,
            )
            val rec = month.value
            StatRow("월급", money(rec?.salary))
            StatRow("배분 합계", money(allocTotal))
            // This is null when there is no month record or no salary. For example, a salary of
            // 3,000,000 with allocTotal 3,200,000 gives -200,000.
            val remaining: Long? = rec?.salary?.let { it - allocTotal }
            val salary = rec?.salary ?: 0L
            // Highlight in red only when a salary is set and the allocations exceed it
            val leftColor = if (salary - allocTotal < 0L) {
                // A missing salary counts as 0 in the test above, so any positive allocTotal would
                // look negative. This recheck keeps the text normal in that case.
                if (rec?.salary != null) C.red else C.text
            } else {
                C.text
            }
            StatRow("배분 후 남는 금액", money(remaining), true, leftColor)
            Text(
                "금액을 누르면 이 달 배분금액을 바꿀 수 있습니다.",
                color = C.sub,
                fontSize = 12.sp,
            )
        }
    }
}
