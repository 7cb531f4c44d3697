/*
 * Adds the settings screen's rows to a lazy list: one item for backup and restore, then a card for
 * asset types. It only passes the caller's view model and state holders down to child composables.
 * Those children read or set the holders, so the state stays with the caller.
 */
package kr.welvalor.asset.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.File
import kr.welvalor.asset.AppViewModel

/** Settings list content. */
fun LazyListScope.settingsLazyContent(
    model: AppViewModel,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    day: String,
    askRestoreStart: MutableState<Boolean>,
    autoList: MutableState<List<File>>,
    typeAdd: MutableState<Boolean>,
    types: State<List<Pair<Long, String>>>,
    typeEdit: MutableState<Pair<Long, String>?>,
    context: Context,
    cats: State<List<String>>,
    settings: State<Settings?>,
) {
    // Backup & restore
    item {
        // Gets the same restore flag and automatic-backup list holders the caller owns, so any
        // change made inside is seen by whoever reads them.
        dataBackupItem(model = model, launcher = launcher, day = day, askRestoreStart = askRestoreStart, autoList = autoList)
    }
    // Asset types
    item {
        // The add button sits in the card's action slot and only sets typeAdd to true.
        SectionCard("자산 종류", action = { typeAddButton(typeAdd = typeAdd) }) {
            TypesList(typeEdit = typeEdit, types = types, model = model)
        }
    }
}
