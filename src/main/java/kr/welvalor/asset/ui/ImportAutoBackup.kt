/*
 * Reads an automatic backup file, passes on the parsed result, then clears the file list.
 */
package kr.welvalor.asset.ui

import java.io.File
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.backup.Backup

internal suspend fun importAutoBackup(vm: AppViewModel, file: File, pending: (Backup.Parsed?) -> Unit, autoList: (List<File>?) -> Unit) {
    try {
        val parsed = vm.readAutoBackup(file)
        pending(parsed)
        autoList(null)
    } catch (e: Exception) {
        // On failure the list stays open and a fixed message is shown instead of rethrowing.
        vm.message.value = "읽을 수 없는 백업입니다."
    }
}
