/*
 * Builds the settings screen as a scrolling Compose list with sections for encrypted backup,
 * restore, saving-type upkeep and update checks, and drives every follow-up dialog from remembered
 * local state. Each action sets one piece of state, such as a chosen Uri, a flag, a file list or a
 * parsed backup. A dialog shows while that state is non-null or true, and dismissing the dialog
 * clears it. A restore goes through a warning, the system file picker, a password dialog that
 * parses the file on a coroutine, and then a final confirmation that calls vm.restore. Entries
 * from the auto-backup list join that flow at the parsed-backup step, without asking for a
 * password.
 */
package kr.welvalor.asset.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.backup.Backup
import kr.welvalor.asset.data.SavingType

/**
 * Collects savingTypes, updateInfo and updateError from the view model as Compose state, so the
 * screen recomposes whenever those flows emit.
 */
@Composable
fun SettingsScreen(vm: AppViewModel) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val savingTypesState = vm.savingTypes.collectAsState()
    val savingTypes by savingTypesState
    val updateInfo = vm.updateInfo.collectAsState()
    val updateError = vm.updateError.collectAsState()

    // 백업: 내보낼 파일 위치는 사용자가 직접 고른다.
    var exportUri by remember { mutableStateOf<Uri?>(null) }
    // 복원: 선택한 백업 파일 → 비밀번호 입력 → 검증 → 확인 → 덮어쓰기.
    var importUri by remember { mutableStateOf<Uri?>(null) }
    // While this is non-null, the final "restore" confirmation is shown; it is set both from a
    // decrypted file and from a chosen auto-backup.
    var parsedBackup by remember { mutableStateOf<Backup.Parsed?>(null) }
    // Gates the first warning dialog; the document picker is launched only from that dialog's
    // confirm button.
    var confirmRestore by remember { mutableStateOf(false) }
    // null = 목록 닫힘, 값 = 백업 목록 보여주는 중.
    var autoBackups by remember { mutableStateOf<List<File>?>(null) }
    // A non-null value opens the edit dialog for that type, while showDlgSaving separately opens
    // an empty dialog for adding one.
    val editSavingState = remember { mutableStateOf<SavingType?>(null) }
    var editSaving by editSavingState
    val showDlgSavingState = remember { mutableStateOf(false) }
    var showDlgSaving by showDlgSavingState
    // Eight-digit year-month-day stamp used only in the suggested export file name; it is
    // recomputed on every recomposition.
    val todayStamp = SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Date())
    // The create-document picker hands back the chosen Uri, or null if the user cancels, in which
    // case exportUri stays null and no password dialog appears.
    val saveLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri -> exportUri = uri }
    // On cancel this receives null, so importUri stays null and the password dialog for import
    // never opens.
    val openLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> importUri = uri }

    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            SectionTitle("백업")
            Text("데이터는 비밀번호로 암호화되어 저장됩니다.", Modifier.padding(horizontal = 16.dp), color = C.sub)
            Spacer(Modifier.height(6.dp))
            // Only the suggested file name is passed here; writing happens later, once the
            // password dialog for the chosen Uri is confirmed.
            Button(
                onClick = { saveLauncher.launch("money-diary-$todayStamp.tmb") },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            ) { Text("백업 파일로 내보내기") }
            Spacer(Modifier.height(10.dp))
            // Sets a flag instead of opening the picker, so the overwrite warning always comes
            // before any file is chosen.
            OutlinedButton(
                onClick = { confirmRestore = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            ) { Text("백업 파일로 복원") }
            Text(
                "예전 백업(ZIP) 파일도 복원할 수 있습니다. 복원하면 현재 데이터가 모두 바뀌며, " +
                    "복원 직전 데이터는 아래 '자동 백업' 목록에 남습니다.",
                Modifier.padding(horizontal = 16.dp),
                color = C.sub,
                style = androidx.compose.ui.text.TextStyle(fontSize = 12.sp)
            )
            // Loads the list at click time; any non-null result, even an empty list, opens the
            // auto-backup dialog.
            TextButton(
                onClick = { autoBackups = vm.autoBackups() },
                modifier = Modifier.padding(horizontal = 16.dp)
            ) { Text("이전 자동 백업 목록 보기(되돌리기)") }
        }
        // Each row is clickable and puts that type into editSaving, which opens its edit dialog
        // below; the card's add action sets showDlgSaving.
        item { SaveTypeSection(showDlgSavingState, savingTypesState, editSavingState) }
        item { AppUpdateSection(ctx, updateInfo, updateError, vm) }
        item { Spacer(Modifier.width(1.dp)) }
    }

    // 내보내기: 저장 위치를 고른 뒤 비밀번호를 받는다.
    exportUri?.let { uri ->
        PasswordDialog(
            title = "백업 비밀번호 정하기",
            confirmTwice = true,
            onDismiss = { exportUri = null },
            onOk = { pw ->
                vm.exportTo(uri, pw); exportUri = null
            }
        )
    }

    // 복원: 덮어쓰기 전에 한 번 더 확인받는다.
    if (confirmRestore) {
        ConfirmDialog(
            title = "백업 파일로 복원",
            message =
                "복원하면 지금 앱에 있는 데이터가 백업 파일 내용으로 모두 바뀝니다(덮어쓰기).\n" +
                    "복원 직전 데이터는 자동 백업에 따로 남겨 둡니다.\n계속할까요?",
            confirmLabel = "파일 고르기",
            danger = false,
            onDismiss = { confirmRestore = false },
            onConfirm = { openLauncher.launch(arrayOf("*/*")) }
        )
    }

    // importError is remembered with the Uri as its key, so choosing another file starts without
    // an error left over from the last attempt.
    importUri?.let { uri ->
        var importError by remember(uri) { mutableStateOf<String?>(null) }
        PasswordDialog(
            title = "백업 비밀번호 입력",
            confirmTwice = false,
            error = importError,
            onDismiss = { importUri = null },
            onOk = { pw ->
                scope.launch {
                    // Parsing runs in the screen's coroutine scope. On success, clearing importUri
                    // closes this dialog and setting parsedBackup opens the final confirmation; on
                    // failure (a wrong password or a damaged file) the dialog stays open and shows
                    // the error.
                    importBackup(vm, uri, pw, { parsedBackup = it }, { importUri = it }, { importError = it })
                }
            }
        )
    }

    autoBackups?.let { list ->
        AlertDialog(
            onDismissRequest = { autoBackups = null },
            confirmButton = { TextButton(onClick = { autoBackups = null }) { Text("닫기") } },
            title = { Text("자동 백업 목록") },
            text = {
                Column {
                    // An empty list still opens the dialog, so the user sees this message instead
                    // of nothing.
                    if (list.isEmpty()) Text("아직 자동 백업이 없습니다.")
                    list.forEach { f ->
                        val label = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(Date(f.lastModified()))
                        // Files whose names start with before-restore get a tag marking them as
                        // the snapshot kept just before a restore.
                        val tag = if (f.name.startsWith("before-restore")) "  (복원 직전)" else ""
                        Text(
                            "$label$tag",
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Auto-backups are parsed without a password; success closes
                                    // the list and opens the final confirmation, while failure is
                                    // reported through vm.message and leaves the list open.
                                    scope.launch {
                                        importAutoBackup(vm, f, { parsedBackup = it }, { autoBackups = it })
                                    }
                                }
                                .padding(vertical = 10.dp),
                            fontSize = 15.sp
                        )
                    }
                }
            }
        )
    }

    // Shows the parsed backup's summary so the user can check its contents before the current data
    // is overwritten by vm.restore.
    parsedBackup?.let { p ->
        ConfirmDialog(
            title = "정말 복원할까요?",
            message = "백업 내용: ${p.summary()}\n\n지금 데이터는 이 내용으로 바뀝니다.",
            confirmLabel = "복원",
            danger = true,
            onDismiss = { parsedBackup = null },
            onConfirm = { vm.restore(p) }
        )
    }

    if (showDlgSaving) {
        // A new type gets sortOrder one past the current count; with three types, for example, it
        // gets 4.
        SavingTypeDialog(null, { showDlgSaving = false }, { vm.saveSavingType(it.copy(sortOrder = savingTypes.size + 1)) })
    }
    // An edited type is saved as returned by the dialog, so it keeps whatever sortOrder it already
    // had unless the dialog changes it.
    editSaving?.let { t -> SavingTypeDialog(t, { editSaving = null }, { vm.saveSavingType(it) }) }
}

// 비밀번호 입력 다이얼로그. 내보내기는 (설정, 확인) 두 번, 가져오기는 한 번만 입력받는다.
@Composable
fun PasswordDialog(
    title: String,
    confirmTwice: Boolean,
    error: String? = null,
    onDismiss: () -> Unit,
    onOk: (CharArray) -> Unit
) {
    // Both fields live only as long as the dialog, so reopening it starts with empty inputs.
    var pw by remember { mutableStateOf("") }
    var pw2 by remember { mutableStateOf("") }
    // OK is enabled only when the password has at least four characters and, in two-entry mode,
    // both entries match; "abcd" with "abce" stays disabled, and "abc" is disabled in either mode.
    val ok = pw.length >= 4 && (!confirmTwice || pw == pw2)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onOk(pw.toCharArray()) }, enabled = ok) { Text("확인") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = pw, onValueChange = { pw = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("비밀번호") }, visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true
                )
                if (confirmTwice) {
                    OutlinedTextField(
                        value = pw2, onValueChange = { pw2 = it }, modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                        label = { Text("비밀번호 확인") }, visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true
                    )
                }
                // The mismatch warning waits until the second field has input, so it does not
                // appear while the first entry is still being typed.
                if (confirmTwice && pw2.isNotEmpty() && pw != pw2) {
                    Text("비밀번호가 서로 다릅니다.", color = C.red, fontSize = 13.sp)
                }
                // Shows an error supplied by the caller, such as a failed import, below the input
                // fields.
                error?.let { Text(it, Modifier.padding(top = 6.dp), color = C.red, fontSize = 13.sp) }
            }
        }
    )
}
