/*
 * Draws the backup card: an explanation, a button to create a backup file, a button to start
 * restoring, and a button to list automatic backups. None of these actions runs here. Each one
 * either hands a file name to the launcher or changes a state holder owned by the caller.
 */
package kr.welvalor.asset.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kr.welvalor.asset.AppViewModel

/** Data backup & restore — makes manual backups, opens the restore flow and lists automatic backups. */
@Composable
fun LazyItemScope.dataBackupItem(
    model: AppViewModel,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    day: String,
    askRestoreStart: MutableState<Boolean>,
    autoList: MutableState<List<File>>,
) {
    SectionCard("데이터 백업") {
        Text(
            "모든 데이터는 이 휴대폰 안에만 저장됩니다. " +
                "휴대폰을 바꾸거나 잃어버릴 때를 대비해 백업 파일을 휴대폰 " +
                "밖(구글 드라이브, PC 등)에도 보관하세요.",
            color = C.sub,
            fontSize = 13.sp,
        )
        Row(
            Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Passes launcher a suggested file name made of a fixed prefix, then day, then the
            // .pgab extension. The launcher's own callback decides what is written to the chosen
            // Uri.
            SmallButton(
                "백업 파일 만들기",
                onClick = { launcher.launch("월급관리-백업-$day.pgab") },
            )
            // Only raises askRestoreStart. Restoring starts wherever that flag is watched.
            SmallButton(
                "백업 파일로 복원",
                onClick = { askRestoreStart.value = true },
            )
        }
        Text(
            "백업 파일은 직접 정한 비밀번호로 암호화됩니다. " +
                "비밀번호를 잊으면 복원할 수 없습니다.",
            color = C.sub,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 8.dp),
        )
        HorizontalDivider(
            Modifier.padding(vertical = 10.dp),
            color = C.blueLine,
        )
        // The once-a-day rule and the limit of 14 are label text only. Nothing in this composable
        // enforces them.
        Text("자동 백업: 하루 한 번 앱 안에 자동 저장 (최근 14개)", fontSize = 13.sp)
        // Calls model.autoBackups() once on each tap and stores the result in autoList. The list
        // is not refreshed until the next tap.
        TextButton(onClick = { autoList.value = model.autoBackups() }) {
            Text("자동 백업 보기 / 복원")
        }
    }
}
