/*
 * Holds the app's screen state and bridges the UI to the repository, the database access object,
 * the backup and the update helpers. The selected month `ym` drives the month record and
 * allocation streams and makes sure that month's record exists, and every write action reads
 * `ym.value` at call time. Most actions run through `launchIo`, which turns any thrown exception
 * into a text in `message`, the one-shot notice shared with the UI. Backup reads are suspend
 * functions that let their errors reach the caller, while export and restore report through
 * `message`. Update state lives in its own flows for check results, errors and download progress.
 */
package kr.welvalor.asset

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.welvalor.asset.backup.Backup
import kr.welvalor.asset.backup.Crypto
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Item
import kr.welvalor.asset.data.SavingType
import kr.welvalor.asset.data.Tx
import kr.welvalor.asset.logic.Ym
import kr.welvalor.asset.update.Updater
import org.json.JSONObject

class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The cast means the application class must be `App`, or the ViewModel fails on creation.
     */
    private val a = app as App
    val repo = a.repo
    private val dao = repo.dao

    // ── 화면 상태 ─────────────────────────────────────────────
    val ym = MutableStateFlow(Ym.now())
    /**
     * Set once from the current month, and not kept in step with `ym` by anything here.
     */
    val year = MutableStateFlow(Ym.year(Ym.now()))
    val hidden = MutableStateFlow(true)          // 금액 숨김 기본
    val message = MutableStateFlow<String?>(null)

    // ── 데이터 스트림 ─────────────────────────────────────────
    val items = dao.itemsFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val savingTypes = dao.savingTypesFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val accounts = dao.accountsFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val allAccounts = dao.allAccountsFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * When `ym` changes, `flatMapLatest` drops the previous month's query and follows the new one.
     * The value stays null until the first row arrives.
     */
    val monthRec = ym.flatMapLatest { dao.monthFlow(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val allMonths = dao.allMonthsFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val allEntries = dao.allEntriesFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val allTx = dao.allTxFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val allocations = ym.flatMapLatest { dao.allocationsFlow(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        viewModelScope.launch {
            // Defaults are seeded before the auto-backup, so a first backup already holds them.
            repo.seedDefaults()
            withContext(Dispatchers.IO) {
                // `runCatching` keeps a failed auto-backup from stopping the update notice below.
                runCatching { Backup.autoBackupIfNeeded(app, a.db) }
            }
            // 방금 업데이트됐다면 결과를 화면에 알린다 (데이터가 살아남았는지 눈으로 확인).
            a.updatedFrom?.let { prev ->
                val months = dao.allMonths().size
                val items = dao.activeItems().size
                message.value = "업데이트 완료 ($prev → ${Updater.current(app)}) · 데이터 정상: 항목 ${items}개, 기록 ${months}개월"
                // Cleared so the "update done" notice appears only once per update.
                a.updatedFrom = null
            }
        }
        // 달이 바뀔 때마다 해당 달 기록을 준비한다.
        viewModelScope.launch {
            // This runs for the ViewModel's lifetime. A StateFlow collector can skip values that
            // change quickly, so only the latest month is guaranteed to be prepared.
            ym.collect { repo.ensureMonth(it) }
        }
    }

    // ── 공통 실행기 ───────────────────────────────────────────
    private fun launchIo(block: suspend () -> Unit) = viewModelScope.launch {
        // When the exception has no message, the class's simple name is shown instead.
        try { block() } catch (e: Exception) { message.value = "오류: ${e.message ?: e.javaClass.simpleName}" }
    }

    fun setYm(v: Int) { ym.value = v }
    fun toggleHidden() { hidden.value = !hidden.value }

    fun setSalary(v: Long?) = launchIo { repo.setSalary(ym.value, v) }

    fun addItem(i: Item) = launchIo {
        repo.addItem(i, ym.value)
        message.value = "‘${i.name}’ 항목을 추가했습니다."
    }

    fun updateItem(i: Item) = launchIo {
        repo.updateItem(i)
        message.value = "수정했습니다. 이번 달(체크 안 한 항목)부터 적용됩니다."
    }

    fun deleteItem(itemId: Long) = launchIo {
        // An id that is no longer found ends the action with no message.
        val item = dao.item(itemId) ?: return@launchIo
        repo.deleteItem(item)
        message.value = "‘${item.name}’ 항목을 삭제했습니다. 지난 기록은 남아 있습니다."
    }

    suspend fun item(id: Long) = dao.item(id)

    /** 항목의 체크 상태를 뒤집는다 */
    fun toggle(e: Entry) = launchIo { repo.setChecked(e, !e.checked) }
    fun saveEntry(e: Entry) = launchIo { repo.updateEntry(e) }

    /** 이번 달 체크를 해제한다 (kind로 범위 지정) */
    fun resetChecks(kind: String?) = launchIo {
        repo.resetChecks(ym.value, kind)
        message.value = "체크를 모두 해제했습니다."
    }

    fun addAccount(acc: Account) = launchIo { repo.addAccount(acc, ym.value) }
    fun updateAccount(acc: Account, oldDefault: Long) = launchIo { repo.updateAccount(acc, oldDefault) }
    fun deleteAccount(acc: Account) = launchIo {
        repo.deleteAccount(acc)
        message.value = "‘${acc.name}’ 통장을 삭제했습니다. 지난 기록은 남아 있습니다."
    }
    fun setAllocation(accountId: Long, amount: Long) = launchIo { repo.setAllocation(ym.value, accountId, amount) }

    fun saveTx(t: Tx) = launchIo { repo.saveTx(t) }
    fun deleteTx(t: Tx) = launchIo { repo.deleteTx(t) }
    fun saveSavingType(t: SavingType) = launchIo { repo.saveSavingType(t) }

    // ── 백업 ──────────────────────────────────────────────────
    fun exportTo(uri: Uri, pw: CharArray) = launchIo {
        withContext(Dispatchers.IO) {
            val json = Backup.export(a.db).toString()
            val bytes = Crypto.encrypt(json.toByteArray(Charsets.UTF_8), pw)
            // Mode "wt" truncates an existing file, so a shorter backup leaves no old bytes
            // behind. A null stream throws, and `launchIo` turns that into a message.
            a.contentResolver.openOutputStream(uri, "wt")?.use { it.write(bytes) }
                ?: throw Exception("파일을 저장할 수 없습니다.")
        }
        message.value = "백업 파일을 저장했습니다."
    }

    /**
     * Unlike the actions, errors here (unreadable file, wrong password, bad JSON) are thrown to
     * the caller.
     */
    suspend fun readBackup(uri: Uri, pw: CharArray): Backup.Parsed = withContext(Dispatchers.IO) {
        val bytes = a.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw Exception("파일을 열 수 없습니다.")
        Backup.parse(JSONObject(String(Crypto.decrypt(bytes, pw), Charsets.UTF_8)))
    }

    suspend fun readAutoBackup(f: File): Backup.Parsed = withContext(Dispatchers.IO) {
        // Auto-backup files are read as plain JSON, with no decryption step.
        Backup.parse(JSONObject(f.readText()))
    }

    fun restore(p: Backup.Parsed) = launchIo {
        withContext(Dispatchers.IO) {
            // The "before-restore" snapshot is taken first. If it throws, the restore does not
            // run.
            Backup.autoBackupIfNeeded(a, a.db, true, "before-restore")
            Backup.restore(a.db, p)
        }
        // The restored data may have no record for the shown month, so one is made again.
        repo.ensureMonth(ym.value)
        message.value = "복원했습니다. (${p.summary()}) 복원 직전 데이터도 자동 백업에 남겨 두었습니다."
    }

    fun autoBackups(): List<File> = Backup.autoBackups(a)

    // ── 업데이트 ──────────────────────────────────────────────
    val updateInfo = MutableStateFlow<Updater.Info?>(null)
    val updateError = MutableStateFlow<String?>(null)   // 업데이트 점검 실패 메시지
    val downloadProgress = MutableStateFlow<Float?>(null)  // null=대기·완료, 0~1=다운로드 중

    /** 최신판을 조회한다. silent면 결과와 실패를 메시지로 알리지 않는다. */
    fun checkUpdate(silent: Boolean) = viewModelScope.launch {
        try {
            // `updateError` is cleared only on success. On failure `updateInfo` keeps its earlier
            // value.
            updateInfo.value = Updater.check()
            updateError.value = null
            if (!silent && !Updater.hasNew(a, updateInfo.value))
                message.value = "최신 버전입니다 (${Updater.current(a)})"
        } catch (e: Exception) {
            updateError.value = e.message
            if (!silent) message.value = e.message
        }
    }

    /** 새 버전을 내려받은 뒤 설치창을 띄운다. */
    fun startUpdate() {
        // Does nothing until a check has stored a result.
        val info = updateInfo.value ?: return
        if (!Updater.canInstall(a)) {
            message.value = "‘이 출처 허용’을 켠 뒤 돌아와서 다시 [업데이트]를 눌러 주세요."
            Updater.openInstallPermission(a)
            return
        }
        // A non-null progress means a download is running, so a second tap starts nothing.
        if (downloadProgress.value != null) return   // 이미 받는 중
        viewModelScope.launch {
            downloadProgress.value = 0f
            try {
                val apk = Updater.download(a, info) { done, total ->
                    downloadProgress.value = if (total > 0) (done.toFloat() / total).coerceIn(0f, 1f) else 0f
                }
                // Reset before installing, so the button works again if the install screen is
                // closed.
                downloadProgress.value = null
                Updater.install(a, apk)
            } catch (e: Exception) {
                downloadProgress.value = null
                message.value = (e.message ?: "업데이트 실패") + " 지금 앱은 그대로 사용할 수 있습니다."
            }
        }
    }
}
