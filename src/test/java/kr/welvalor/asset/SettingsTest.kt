/*
 * Tests the settings tab: exporting and restoring an encrypted backup file, restoring an automatic
 * backup, and adding, renaming and deleting saving types. File choice goes through the system
 * picker, which pick answers by handing a file URI back to the activity through Robolectric. Each
 * backup test changes the salary after saving, so a restored salary shows that the old data came
 * back.
 */
package kr.welvalor.asset

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import kotlinx.coroutines.runBlocking
import kr.welvalor.asset.backup.Backup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** 설정: encrypted backup files, automatic backups and saving types. */
class SettingsTest : AppUiTest() {
    /** Answers the system file picker that the screen just opened with uri. */
    private fun pick(uri: Uri) {
        // nextStartedActivityForResult takes the picker intent off Robolectric's queue, and
        // receiveResult gives it RESULT_OK with uri as data, as if the user had chosen that file.
        val shadow = shadowOf(rule.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    private fun password(label: String, text: String) {
        // The field is matched by its label text together with being editable, and its whole text
        // is replaced.
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
        rule.waitForIdle()
    }

    /**
     * Collects the set salaries of all month rows straight from the database inside runBlocking,
     * so tests compare stored data rather than the screen.
     */
    private fun salary() = runBlocking { vm.repo.dao.allMonths() }.mapNotNull { it.salary }

    @Test fun backupIsExportedWithPasswordAndRestoredAfterWrongOneIsRefused() {
        vm.setSalary(3_000_000)
        await { salary() == listOf(3_000_000L) }
        tab("설정")
        val file = File(app.cacheDir, "backup.tmb")
        click("백업 파일로 내보내기")
        pick(Uri.fromFile(file))
        password("비밀번호", "abcd")
        // A mismatched confirmation shows an error and keeps 확인 disabled until the two match.
        password("비밀번호 확인", "abce")
        waitText("비밀번호가 서로 다릅니다.")
        inDialog("확인").assertIsNotEnabled()
        password("비밀번호 확인", "abcd")
        dialogClick("확인")
        waitText("백업 파일을 저장했습니다.")
        // The written file starts with the five bytes PGNA1 rather than plain JSON.
        assertTrue(file.readBytes().copyOfRange(0, 5).contentEquals("PGNA1".toByteArray()))

        // Changing the salary to 1 after exporting means a later 3,000,000 can only come from the
        // restore.
        vm.setSalary(1)
        await { salary() == listOf(1L) }
        click("백업 파일로 복원")
        dialogClick("파일 고르기")
        pick(Uri.fromFile(file))
        password("비밀번호", "wrong")
        dialogClick("확인")
        // One message covers both a wrong password and a damaged file.
        waitText("비밀번호가 틀렸거나 파일이 손상되었습니다.")
        password("비밀번호", "abcd")
        dialogClick("확인")
        // Before restoring, the dialog shows what the file holds: one salary month, and no items
        // or accounts.
        waitText("백업 내용: 항목 0개 · 기록 1개월 · 통장 0개", substring = true)
        dialogClick("복원")
        await { salary() == listOf(3_000_000L) }
        waitText("복원했습니다.", substring = true)

        // The restore leaves an automatic backup of the data as it was just before, marked (복원
        // 직전).
        click("이전 자동 백업 목록 보기(되돌리기)")
        waitText("(복원 직전)", substring = true)
    }

    @Test fun automaticBackupIsListedAndRestored() {
        vm.setSalary(2_000_000)
        await { salary() == listOf(2_000_000L) }
        // 월급이 있는 지금을 남겨 목록 맨 위에 둔다 (시작할 때의 하루 백업은 그 아래)
        runBlocking { Backup.autoBackupIfNeeded(app, app.db, true) }
        // The backup taken just above holds salary 2,000,000; a file named auto-<8
        // digits>-<digits>.json gets its time set an hour ahead so it lists above the one made at
        // start.
        Backup.autoBackups(app).first { Regex("auto-\\d{8}-\\d+\\.json").matches(it.name) }
            .setLastModified(System.currentTimeMillis() + 3_600_000)
        vm.setSalary(5)
        await { salary() == listOf(5L) }
        tab("설정")
        // List rows show file times containing a colon, so the first clickable row in the dialog
        // with ":" is the top entry, and restoring it must bring back 2,000,000.
        click("이전 자동 백업 목록 보기(되돌리기)")
        // 목록의 줄은 파일 시각("yyyy-MM-dd HH:mm")
        rule.onAllNodes(hasText(":", substring = true) and hasClickAction() and hasAnyAncestor(isDialog()))[0].performClick()
        waitText("정말 복원할까요?")
        dialogClick("복원")
        await { salary() == listOf(2_000_000L) }
    }

    @Test fun savingTypesAreAddedRenamedAndDeleted() {
        tab("설정")
        waitText("기타 저축")
        click("+ 추가")
        type("유형 이름", "청년도약계좌")
        dialogClick("금융 투자")
        dialogClick("저장")
        waitText("청년도약계좌")
        // Choosing 금융 투자 stores the group as INVEST.
        await { vm.savingTypes.value.last().let { it.name == "청년도약계좌" && it.grp == "INVEST" } }

        click("청년도약계좌")
        type("유형 이름", "도약계좌")
        dialogClick("저장")
        waitText("도약계좌")

        click("도약계좌")
        dialogClick("삭제")
        dialogClick("삭제", "유형을 삭제할까요")
        waitGone("도약계좌")
        // After the delete, the list is back to the seven default types.
        assertEquals(7, vm.savingTypes.value.size)
    }
}
