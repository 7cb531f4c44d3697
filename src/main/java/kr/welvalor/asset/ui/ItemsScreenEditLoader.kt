/*
 * Looks up the Item behind an entry and stores it in editItem for editing; a missing or deleted
 * item leaves editItem null and posts a message instead.
 */
package kr.welvalor.asset.ui

import androidx.compose.runtime.MutableState
import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Item

suspend fun ItemsScreenEditLoader(vm: AppViewModel, e: Entry, editItem: MutableState<Item?>) {
    val item = vm.item(e.itemId)
    editItem.value = when {
        // Missing and deleted items take the same path, leaving only the month's entry editable.
        item == null -> { vm.message.value = "삭제된 항목입니다. 이 달 기록만 수정할 수 있습니다."; null }
        item.deleted -> { vm.message.value = "삭제된 항목입니다. 이 달 기록만 수정할 수 있습니다."; null }
        else -> item
    }
}
