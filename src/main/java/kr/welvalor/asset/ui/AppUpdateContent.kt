/*
 * Shows the installed version, the last fetched version and any update error. When Updater.hasNew
 * reports a newer release with non-blank notes, it also shows those notes. The buttons re-run the
 * check through the view model and start an update only when hasNew is true. The browser download
 * button is always shown. Every value comes from State, so the section recomposes when the check
 * result or the error changes.
 */
package kr.welvalor.asset.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.update.Updater

/**
 * 앱 업데이트 섹션 버전 라벨 + 오류 + 업데이트 내역 + [버전 다시 확인] + [업데이트(새 버전 있을 때)] + [브라우저 다운로드] 행.
 */
@Composable
fun ColumnScope.AppUpdateContent(
    context: Context,
    info: State<Updater.Info?>,
    upErr: State<String?>,
    vm: AppViewModel
) {
    StatRow("현재 버전", Updater.current(context))
    // Until a check fills info, the null value falls back to the "not yet checked" label.
    StatRow("최신 버전", info.value?.version ?: "확인 전")
    upErr.value?.let { Text(it, color = C.red, fontSize = 13.sp) }
    // 업데이트가 있고 내역이 비어 있지 않으면 내역 표시.
    info.value?.let { i ->
        if (Updater.hasNew(context, i) && i.notes.isNotBlank()) {
            Text("업데이트 내역", Modifier.padding(top = 6.dp), fontWeight = FontWeight.SemiBold)
            Text(i.notes, color = C.text, fontSize = 13.sp)
        }
    }
    // 다운로드 중에는 진행률을 보인다.
    vm.downloadProgress.collectAsState().value?.let { p ->
        LinearProgressIndicator({ p }, Modifier.fillMaxWidth().padding(top = 6.dp))
        Text("내려받는 중 ${(p * 100).toInt()}%", color = C.sub, fontSize = 12.sp)
    }
    Row(Modifier.padding(top = 8.dp), Arrangement.spacedBy(8.dp), Alignment.Top) {
        SmallButton("버전 다시 확인") { vm.checkUpdate(false) }
        // Unlike the notes check above, this passes the possibly null info straight to hasNew.
        if (Updater.hasNew(context, info.value)) SmallButton("업데이트") { vm.startUpdate() }
    }
    TextButton({ Updater.openInBrowser(context) }) { Text("브라우저로 다운로드 (폴백)", color = C.blue) }
}
