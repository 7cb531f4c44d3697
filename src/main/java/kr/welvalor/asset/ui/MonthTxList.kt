/*
 * Lists a month's transactions as rows, in the order given. Tapping a row stores that Tx in
 * txEdit, so whatever observes txEdit can open it for editing. Account ids are turned into names
 * through accName, with "?" for any id missing from the map. A fixed note below the list says
 * internal transfers are excluded from spending and savings statistics.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.data.Tx
import kr.welvalor.asset.data.TxType

@Composable
internal fun ColumnScope.MonthTxList(
    monthTx: List<Tx>,
    txEdit: MutableState<Tx?>,
    accName: Map<Long, String>,
) {
    monthTx.forEachIndexed { i, t ->
        if (i > 0) HorizontalDivider(color = C.blueLine)
        Row(
            Modifier.fillMaxWidth().clickable { txEdit.value = t }.padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // Transfers show "from → to" using accountId and toAccountId; every other type
                // shows only the accountId name.
                val target = if (t.type == "TRANSFER") "${accName[t.accountId] ?: "?"} → ${accName[t.toAccountId] ?: "?"}"
                else accName[t.accountId] ?: "?"
                Text("${t.day}일 · $target", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                Text(TxType.label(t.type) + (if (t.memo.isNotBlank()) " · ${t.memo}" else ""), color = C.sub, fontSize = 12.sp)
            }
            // Only IN gets "+" (green) and only OUT gets "−" (red). Any other type, such as
            // TRANSFER, gets no sign and is drawn blue.
            val sign = if (t.type == "IN") "+" else if (t.type == "OUT") "−" else ""
            Text(sign + money(t.amount), color = when (t.type) { "IN" -> C.green; "OUT" -> C.red; else -> C.blue }, fontWeight = FontWeight.SemiBold)
        }
    }
    // Drawn even when monthTx is empty.
    Text("내부이체는 지출·저축 통계에 들어가지 않습니다.", color = C.sub, fontSize = 12.sp)
}
