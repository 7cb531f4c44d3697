/*
 * Form parts shared by the dialogs and screens: the confirmation dialog, amount and text inputs,
 * field labels, choice chips and the month picker for an account's opening month.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym

/** 확인 대화상자. 확인을 누르면 onConfirm 뒤에 onDismiss 로 닫힌다. */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String = "확인",
    danger: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = { onConfirm(); onDismiss() }) {
                Text(confirmLabel, color = if (danger) C.red else C.blue)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}

/** 금액 입력: 숫자만 받고 천 단위 쉼표로 보여 준다. */
@Composable
fun AmountField(value: String, onChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(Fmt.digits(it)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        suffix = { Text("원") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = ThousandsTransformation(),
    )
}

@Composable
fun TextInput(value: String, onChange: (String) -> Unit, label: String) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

@Composable
fun FieldLabel(text: String, required: Boolean = false) {
    Text(if (required) "$text *" else text, Modifier.padding(top = 10.dp, bottom = 2.dp),
        color = C.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

/** 값-라벨 쌍 중 하나를 고르는 칩 묶음. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> ChoiceChips(options: List<Pair<T, String>>, selected: T?, onSelect: (T) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (v, label) ->
            FilterChip(selected = v == selected, onClick = { onSelect(v) }, label = { Text(label) })
        }
    }
}

/** 연도를 넘기며 달 하나를 고른다. */
@Composable
fun MonthPicker(ym: Int, onDismiss: () -> Unit, onPick: (Int) -> Unit) {
    var year by remember { mutableIntStateOf(Ym.year(ym)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { YearBar(year) { year = it } },
        text = { ChoiceChips((1..12).map { Ym.of(year, it) to "${it}월" }, ym, onPick) },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}
