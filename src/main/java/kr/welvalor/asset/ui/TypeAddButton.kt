/*
 * Shows a small add button whose click only sets typeAdd to true.
 */
package kr.welvalor.asset.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Button that starts adding an asset type. */
@Composable
fun typeAddButton(typeAdd: MutableState<Boolean>) {
    SmallButton("+ 추가", onClick = { typeAdd.value = true })
}
