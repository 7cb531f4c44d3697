/*
 * Draws one clickable row per saving type in the observed list, showing its name and the label
 * Grp.label gives for its grp. Tapping a row writes that type into the shared typeEdit state, so
 * the code that reads typeEdit can start editing it. Because types.value is read during
 * composition, the rows recompose when the list state changes.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.data.Grp
import kr.welvalor.asset.data.SavingType

/**
 * 저축 유형 목록 행 — 이름·대분류. 행 클릭 시 편집 시작.
 */
@Composable
fun ColumnScope.SavingTypeRows(
    types: State<List<SavingType>>,
    typeEdit: MutableState<SavingType?>
) {
    types.value.forEach { t ->
        Row(
            Modifier.fillMaxWidth().clickable { typeEdit.value = t }.padding(vertical = 8.dp),
            Arrangement.Start, Alignment.Top
        ) {
            // weight(1f) makes the name fill the leftover width, which pushes the group label to
            // the row's right edge.
            Text(t.name, Modifier.weight(1f), fontSize = 15.sp)
            Text(Grp.label(t.grp), color = C.sub, fontSize = 13.sp)
        }
    }
}
