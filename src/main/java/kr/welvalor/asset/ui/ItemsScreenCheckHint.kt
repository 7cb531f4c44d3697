/*
 * Shows a small grey hint under the list that explains checking and tapping, with wording chosen
 * by isSaving.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 체크 힌트
@Composable
fun LazyItemScope.ItemsScreenCheckHint(isSaving: Boolean) {
    // isSaving picks "저축" or "지출" so the sentence matches the section it sits under.
    Text("체크하면 그 달 실제 ${if (isSaving) "저축" else "지출"}에 들어갑니다. 항목을 누르면 실제 금액을 고칠 수 있어요.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp), color = C.sub, fontSize = 12.sp)
}
