/*
 * Reads a backup with the given password through the view model and passes the parsed result to
 * the callbacks.
 */
package kr.welvalor.asset.ui

import android.net.Uri
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.backup.Backup

internal suspend fun importBackup(
    vm: AppViewModel,
    uri: Uri,
    pw: CharArray,
    pending: (Backup.Parsed?) -> Unit,
    importUri: (Uri?) -> Unit,
    err: (String?) -> Unit,
) {
    try {
        val parsed = vm.readBackup(uri, pw)
        pending(parsed)
        importUri(null)
    } catch (e: Exception) {
        // Any failure reports the exception message, or a fixed fallback text when the message is
        // null.
        err(e.message ?: "파일을 읽을 수 없습니다.")
    }
}
