/*
 * Collects the app's editing dialogs for salary, fixed items, monthly entries, accounts,
 * allocations, transactions and saving types, all drawn through one shared AlertDialog frame. Each
 * dialog seeds remembered local state from the record it receives, or from defaults when adding,
 * and edits only that local copy. A new value is handed to onSave or onDelete only when the user
 * saves or confirms. After a save or a confirmed delete the dialog calls its own onDismiss, so the
 * caller hides it through that callback. Deleting is two-step: the frame's extra button sets a
 * flag, and a ConfirmDialog drawn on top runs the delete.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Grp
import kr.welvalor.asset.data.Item
import kr.welvalor.asset.data.SavingType
import kr.welvalor.asset.data.Tx
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym

/** 폼 다이얼로그 공통 틀. */
@Composable
private fun FormDialog(
    title: String,
    onDismiss: () -> Unit,
    saveEnabled: Boolean,
    onSave: () -> Unit,
    error: String? = null,
    extraLabel: String? = null,
    extraDanger: Boolean = true,
    onExtra: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Content and the optional error share one vertically scrolling column, so long forms stay
    // reachable. The confirm slot is always the save button, and the dismiss slot is a row holding
    // an optional extra button followed by cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start,
            ) {
                // The error line is drawn under the form only when error is non-null; each caller
                // decides when to pass it.
                content()
                if (error != null) {
                    Text(error, Modifier.padding(top = 8.dp),
                        color = C.red, fontSize = 13.sp)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onSave, enabled = saveEnabled) { Text("저장") }
        },
        dismissButton = {
            Row {
                // The extra button appears only when both a label and a handler are given. It is
                // drawn in C.red when extraDanger is true, which is the default, and otherwise in
                // the theme's primary color.
                if (extraLabel != null && onExtra != null) {
                    TextButton(onClick = onExtra) {
                        Text(extraLabel,
                            color = if (extraDanger) C.red
                            else MaterialTheme.colorScheme.primary)
                    }
                }
                // Cancel always calls onDismiss, the same callback used when the dialog is
                // dismissed from outside.
                TextButton(onClick = onDismiss) { Text("취소") }
            }
        },
    )
}

/** 월급 입력 — 이 달의 실수령액. */
@Composable
fun SalaryDialog(
    ym: Int,
    salary: Long?,
    onDismiss: () -> Unit,
    onSave: (Long?) -> Unit,       // null → 해당 달 월급 삭제
) {
    // Text starts from the existing salary, or empty when there is none. Because remember has no
    // key, a different salary passed in while the dialog stays open does not reset the field.
    var text by remember { mutableStateOf(salary?.toString() ?: "") }
    var showDelete by remember { mutableStateOf(false) }
    // Save is enabled only while Fmt.parse(text) returns a value, so saving never sends null. Null
    // reaches onSave only through the delete confirmation, and the delete button is offered only
    // when a salary already exists.
    FormDialog(
        title = "${Ym.label(ym)} 월급",
        onDismiss = onDismiss,
        saveEnabled = Fmt.parse(text) != null,
        onSave = {
            onSave(Fmt.parse(text))
            onDismiss()
        },
        extraLabel = if (salary != null) "삭제" else null,
        onExtra = { showDelete = true },
    ) {
        AmountField(text, { text = it }, "월급 (실수령액)")
        Text(
            "이 달의 월급만 바뀝니다. 지출률·저축률·잔여금액이 자동으로 다시 계산됩니다.",
            Modifier.padding(top = 8.dp),
            color = C.sub, fontSize = 13.sp,
        )
    }
    // Confirming sends null and then calls the outer onDismiss, which closes both dialogs.
    // Dismissing the confirmation only clears the flag and leaves the salary form open.
    if (showDelete) {
        ConfirmDialog(
            title = "월급 삭제",
            message = "${Ym.label(ym)} 월급을 지울까요?",
            confirmLabel = "삭제",
            danger = true,
            onDismiss = { showDelete = false },
            onConfirm = {
                onSave(null)
                onDismiss()
            },
        )
    }
}

/** 고정지출·저축 항목 추가/수정. */
@Composable
fun ItemDialog(
    item: Item?,
    savingTypes: List<SavingType>,
    accounts: List<Account>,
    onDismiss: () -> Unit,
    onSave: (Item) -> Unit,
    onDelete: (Item) -> Unit,
) {
    // A new item starts with no kind, so the user must pick one; the error check below enforces
    // this.
    var kind by remember { mutableStateOf(item?.kind) }
    var name by remember { mutableStateOf(item?.name ?: "") }
    var amount by remember { mutableStateOf(item?.defaultAmount?.toString() ?: "") }
    // typeId is kept even when kind switches to EXPENSE, so switching back restores the earlier
    // choice. It is dropped only when the item is built on save.
    var typeId by remember { mutableStateOf(item?.savingTypeId) }
    var accId by remember { mutableStateOf(item?.accountId) }
    var showDelete by remember { mutableStateOf(false) }

    // 저장을 한 번 누르기 전에는 에러를 보이지 않음
    var showErrors by remember { mutableStateOf(false) }
    // Recomputed on every composition, and the first failing rule wins, in the order kind, name,
    // amount, saving type. Example: kind SAVING, name "월세", amount "" gives the amount message
    // even though no type is chosen. A typeId not found in savingTypes counts as unchosen.
    val error = when {
        kind == null -> "고정지출인지 저축·투자인지 골라 주세요."
        name.isBlank() -> "항목명을 입력해 주세요."
        Fmt.parse(amount) == null -> "월 금액을 입력해 주세요. (없으면 0)"
        kind == "SAVING" && savingTypes.none { it.id == typeId } -> "저축 유형을 골라 주세요."
        else -> null
    }

    // Save stays enabled. Pressing it turns showErrors on for the rest of the dialog's life, and
    // the item is sent and the dialog closed only if error is null; otherwise the message appears
    // and the form stays open.
    FormDialog(
        title = if (item == null) "항목 추가" else "항목 수정",
        onDismiss = onDismiss,
        saveEnabled = true,   // 검증은 저장을 누를 때
        onSave = {
            showErrors = true   // 저장 시도 후부터는 에러 실시간 반영
            if (error == null) {
                // When adding, a placeholder Item is copied over, so every form field is replaced;
                // when editing, fields the form does not show are carried over unchanged. A null
                // error means kind is set and Fmt.parse(amount) returned a value in this
                // composition, which the !! operators rely on. savingTypeId is cleared for
                // EXPENSE.
                onSave(
                    (item ?: Item(kind = kind!!, name = "", defaultAmount = 0L)).copy(
                        kind = kind!!,
                        name = name.trim(),
                        defaultAmount = Fmt.parse(amount)!!,
                        savingTypeId = if (kind == "SAVING") typeId else null,
                        accountId = accId,
                    )
                )
                onDismiss()
            }
        },
        error = if (showErrors) error else null,
        extraLabel = if (item != null) "삭제" else null,
        onExtra = { showDelete = true },
    ) {
        FieldLabel("구분", required = true)
        // Chips pair a stored value with its label. Kind is stored as the literal "EXPENSE" or
        // "SAVING", and the rest of this dialog compares against those strings.
        ChoiceChips(
            listOf("EXPENSE" to "고정지출", "SAVING" to "저축·투자"),
            kind,
            onSelect = { kind = it },
        )
        // The hint about which totals the item feeds appears only after a kind is chosen.
        if (kind != null) {
            Text(
                if (kind == "SAVING") "저축 합계와 저축률에 들어갑니다." else "지출 합계와 지출률에 들어갑니다.",
                Modifier.padding(top = 4.dp),
                color = C.blue, fontSize = 13.sp,
            )
        }
        Spacer(Modifier.height(8.dp))
        TextInput(name, { name = it }, "항목명 (예: 월세, 청년미래적금)")
        Spacer(Modifier.height(8.dp))
        // The amount label follows kind; while kind is still null, the expense wording is shown.
        AmountField(amount, { amount = it },
            if (kind == "SAVING") "월 목표금액" else "월 지출금액")

        if (kind == "SAVING") {
            FieldLabel("저축 유형", required = true)
            ChoiceChips(
                savingTypes.map { it.id to it.name },
                typeId,
                onSelect = { typeId = it },
            )
            // The group line appears only when typeId matches one of the listed types.
            savingTypes.firstOrNull { it.id == typeId }?.let {
                Text("통계 구분: ${Grp.label(it.grp)}",
                    Modifier.padding(top = 4.dp), color = C.sub, fontSize = 13.sp)
            }
        }

        FieldLabel("출금 통장 (선택)")
        // A null option labelled "없음" is placed first, so choosing no account is a selectable
        // value and is stored as a null accountId.
        ChoiceChips(
            listOf<Pair<Long?, String>>(null to "없음") +
                accounts.map { it.id to it.name },
            accId,
            onSelect = { accId = it },
        )

        // 변경 영향 안내
        if (item != null) {
            // The note about which months the change affects is shown only when editing an
            // existing item.
            Text(
                "변경 내용은 이번 달(체크 안 한 항목)과 이후 달에 적용됩니다. 지난 달 기록은 바뀌지 않습니다.",
                Modifier.padding(top = 10.dp),
                color = C.sub, fontSize = 13.sp,
            )
        }
    }

    // Confirming calls onDelete with the original item, not the edited copy, and then closes the
    // form.
    if (showDelete && item != null) {
        ConfirmDialog(
            title = "항목 삭제",
            message = "‘${item.name}’ 항목을 삭제할까요?\n" +
                    "지난 달 기록과 이미 체크한 기록은 그대로 남습니다.",
            confirmLabel = "삭제",
            danger = true,
            onDismiss = { showDelete = false },
            onConfirm = {
                onDelete(item)
                onDismiss()
            },
        )
    }
}

/** 월별 항목 기록(이 달 계획금액·체크·실적) 수정. */
@Composable
fun EntryDialog(
    entry: Entry,
    onDismiss: () -> Unit,
    onSave: (Entry) -> Unit,
    onEditItem: () -> Unit,   // "항목 수정" 버튼
) {
    // Planned starts from the entry's value, and actual starts empty when the entry has none.
    var plannedText by remember { mutableStateOf(entry.planned.toString()) }
    var actualText by remember { mutableStateOf(entry.actual?.toString() ?: "") }
    var checked by remember { mutableStateOf(entry.checked) }

    // Only planned gates saving. Actual receives whatever Fmt.parse returns, so text it cannot
    // parse is saved as null, which the field label describes as "same as planned". The extra
    // button closes this dialog before calling onEditItem, so unsaved edits here are discarded.
    FormDialog(
        title = "${entry.name} · ${Ym.label(entry.ym)}",
        onDismiss = onDismiss,
        saveEnabled = Fmt.parse(plannedText) != null,
        onSave = {
            onSave(entry.copy(
                planned = Fmt.parse(plannedText)!!,
                checked = checked,
                actual = Fmt.parse(actualText),
            ))
            onDismiss()
        },
        extraLabel = "항목 수정",
        extraDanger = false,
        onExtra = {
            onDismiss()
            onEditItem()
        },
    ) {
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.Start,
            Alignment.CenterVertically,
        ) {
            // The label takes up the free width, which pushes the switch to the row's end; its
            // wording depends on entry.kind.
            Text(
                if (entry.kind == "SAVING") "납입 완료" else "납부 완료",
                Modifier.weight(1f),
                fontSize = 16.sp,
            )
            // Toggling changes only local state; the checked flag is written when the user saves.
            Switch(checked, onCheckedChange = { checked = it })
        }
        Spacer(Modifier.height(8.dp))
        AmountField(plannedText, { plannedText = it }, "이 달 예정금액")
        Spacer(Modifier.height(8.dp))
        AmountField(actualText, { actualText = it }, "실제 금액 (비우면 예정금액과 같음)")
        Text("이 달 기록만 바뀝니다. 체크한 경우에만 실제 실적에 들어갑니다.",
            Modifier.padding(top = 8.dp), color = C.sub, fontSize = 13.sp)
    }
}

/** 통장 추가/수정. */
@Composable
fun AccountDialog(
    account: Account?,
    ym: Int,
    onDismiss: () -> Unit,
    onSave: (Account) -> Unit,
    onDelete: (Account) -> Unit,
) {
    // New accounts start with both amounts at "0" and the base month set to the given ym.
    var name by remember { mutableStateOf(account?.name ?: "") }
    var bank by remember { mutableStateOf(account?.bank ?: "") }
    var purpose by remember { mutableStateOf(account?.purpose ?: "") }
    var opening by remember { mutableStateOf(account?.openingBalance?.toString() ?: "0") }
    var openingYm by remember { mutableStateOf(account?.openingYm ?: ym) }
    var allocation by remember { mutableStateOf(account?.defaultAllocation?.toString() ?: "0") }
    var showDelete by remember { mutableStateOf(false) }
    var showPicker by remember { mutableStateOf(false) }

    // Only a blank name blocks saving. Opening balance and allocation fall back to 0 when they
    // cannot be parsed, so those fields never prevent a save.
    FormDialog(
        title = if (account == null) "통장 추가" else "통장 수정",
        onDismiss = onDismiss,
        saveEnabled = name.isNotBlank(),
        onSave = {
            onSave(
                (account ?: Account(name = "", openingYm = openingYm)).copy(
                    name = name.trim(),
                    bank = bank.trim(),
                    purpose = purpose.trim(),
                    openingBalance = Fmt.parse(opening) ?: 0L,
                    openingYm = openingYm,
                    defaultAllocation = Fmt.parse(allocation) ?: 0L,
                )
            )
            onDismiss()
        },
        extraLabel = if (account != null) "삭제" else null,
        onExtra = { showDelete = true },
    ) {
        TextInput(name, { name = it }, "통장명 *  (예: 생활비 통장)")
        Spacer(Modifier.height(6.dp))
        TextInput(bank, { bank = it }, "금융기관 (예: 농협)")
        Spacer(Modifier.height(6.dp))
        TextInput(purpose, { purpose = it }, "관리 목적 (예: 매달 생활비)")
        Spacer(Modifier.height(6.dp))
        AmountField(opening, { opening = it }, "시작 잔액")
        // Shows the base month for the opening balance, with a button that opens MonthPicker.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "잔액 기준: ${Ym.label(openingYm)} 시작 시점",
                Modifier.weight(1f), color = C.sub, fontSize = 13.sp,
            )
            TextButton(onClick = { showPicker = true }) { Text("변경") }
        }
        AmountField(allocation, { allocation = it }, "매달 기본 배분금액")
        Text("계좌번호·비밀번호는 저장하지 않습니다.",
            Modifier.padding(top = 8.dp), color = C.sub, fontSize = 12.sp)
    }

    // The picker is drawn over the form. Picking updates openingYm and closes only the picker, and
    // the new month is saved with the rest of the form.
    if (showPicker) {
        MonthPicker(
            ym = openingYm,
            onDismiss = { showPicker = false },
            onPick = {
                openingYm = it
                showPicker = false
            },
        )
    }
    // Confirming calls onDelete with the account as it was passed in, ignoring unsaved edits, and
    // then closes the form.
    if (showDelete && account != null) {
        ConfirmDialog(
            title = "통장 삭제",
            message = "‘${account.name}’ 통장을 삭제할까요?\n지난 입출금 기록은 남습니다.",
            confirmLabel = "삭제",
            danger = true,
            onDismiss = { showDelete = false },
            onConfirm = {
                onDelete(account)
                onDismiss()
            },
        )
    }
}

/** 이 달 통장 배분금액 수정. */
@Composable
fun AllocationDialog(
    account: Account,
    ym: Int,
    amount: Long,
    onDismiss: () -> Unit,
    onSave: (Long) -> Unit,
) {
    // The field starts from the amount currently allocated for this month.
    var text by remember { mutableStateOf(amount.toString()) }
    // Save is disabled until the text parses, which the !! inside onSave relies on.
    FormDialog(
        title = "${account.name} 배분 · ${Ym.label(ym)}",
        onDismiss = onDismiss,
        saveEnabled = Fmt.parse(text) != null,
        onSave = {
            onSave(Fmt.parse(text)!!)
            onDismiss()
        },
    ) {
        AmountField(text, { text = it }, "이 달 배분금액")
        Text(
            "이 달 배분금액만 바뀝니다. 매달 기본값은 통장 수정에서 바꿀 수 있습니다.",
            Modifier.padding(top = 8.dp),
            color = C.sub, fontSize = 13.sp,
        )
    }
}

/** 입출금 기록 추가/수정. */
@Composable
fun TxDialog(
    tx: Tx?,
    ym: Int,
    accounts: List<Account>,
    onDismiss: () -> Unit,
    onSave: (Tx) -> Unit,
    onDelete: (Tx) -> Unit,
) {
    // A new record defaults to TRANSFER on day 1, with no accounts chosen.
    var type by remember { mutableStateOf(tx?.type ?: "TRANSFER") }
    var acc by remember { mutableStateOf(tx?.accountId) }
    var to by remember { mutableStateOf(tx?.toAccountId) }
    var day by remember { mutableStateOf((tx?.day ?: 1).toString()) }
    var amount by remember { mutableStateOf(tx?.amount?.toString() ?: "") }
    var memo by remember { mutableStateOf(tx?.memo ?: "") }
    var showDelete by remember { mutableStateOf(false) }
    // daysIn sets both the day label's upper bound and the validity range.
    val daysIn = Ym.daysIn(ym)

    val dayVal = day.toIntOrNull()
    // Saving needs a source account, an amount above 0 (unparseable text counts as 0), a day
    // within 1..daysIn and, for TRANSFER, a target different from the source. Example: with daysIn
    // 30, day "31" or "0" is invalid, and so is amount "0".
    val valid = acc != null
            && (Fmt.parse(amount) ?: 0L) > 0
            && dayVal != null && dayVal in 1..daysIn
            && (type != "TRANSFER" || (to != null && to != acc))

    // Save is enabled only when valid, which the !! operators in onSave rely on. A new record
    // takes ym from the parameter; an edited one keeps its own ym, because copy does not change
    // it. toAccountId is cleared unless the type is TRANSFER.
    FormDialog(
        title = if (tx == null) "입출금 추가 · ${Ym.label(ym)}" else "입출금 수정",
        onDismiss = onDismiss,
        saveEnabled = valid,
        onSave = {
            onSave(
                (tx ?: Tx(ym = ym, day = 1, type = type, accountId = acc!!, amount = 0L)).copy(
                    day = dayVal!!,
                    type = type,
                    accountId = acc!!,
                    toAccountId = if (type == "TRANSFER") to else null,
                    amount = Fmt.parse(amount)!!,
                    memo = memo.trim(),
                )
            )
            onDismiss()
        },
        extraLabel = if (tx != null) "삭제" else null,
        onExtra = { showDelete = true },
    ) {
        FieldLabel("종류", required = true)
        // Switching type keeps the chosen source and target in state, so they come back if the
        // user switches to TRANSFER again.
        ChoiceChips(
            listOf("TRANSFER" to "내부이체", "IN" to "입금", "OUT" to "출금"),
            type,
            onSelect = { type = it },
        )
        Text(
            if (type == "TRANSFER") "내 통장끼리 옮긴 돈 — 지출·저축에 계산되지 않습니다."
            else if (type == "IN") "통장에 들어온 돈 (월급 입금 등)"
            else "통장에서 나간 돈 (등록한 고정지출·저축 항목은 체크만 하면 자동 반영)",
            Modifier.padding(top = 4.dp), color = C.blue, fontSize = 13.sp,
        )

        FieldLabel(if (type == "TRANSFER") "보내는 통장" else "통장", required = true)
        ChoiceChips(accounts.map { it.id to it.name }, acc, onSelect = { acc = it })

        if (type == "TRANSFER") {
            FieldLabel("받는 통장", required = true)
            // The target list hides the current source. If the source is later changed to the
            // already chosen target, to equals acc, and valid stays false until one of them
            // changes.
            ChoiceChips(
                accounts.filter { acc == null || it.id != acc }.map { it.id to it.name },
                to,
                onSelect = { to = it },
            )
        }

        Spacer(Modifier.height(8.dp))
        // Input keeps only digits and at most two characters, so the text is empty or 0 to 99; the
        // month range itself is checked by valid.
        OutlinedTextField(
            value = day,
            onValueChange = { day = it.filter { c -> c.isDigit() }.take(2) },
            label = { Text("이 달의 몇 일(1–$daysIn)") },
            suffix = { Text("일") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(6.dp))
        AmountField(amount, { amount = it }, "금액")
        Spacer(Modifier.height(6.dp))
        TextInput(memo, { memo = it }, "메모 (선택)")
    }

    // Confirming calls onDelete with the record as passed in, and then closes the form.
    if (showDelete && tx != null) {
        ConfirmDialog(
            title = "입출금 삭제",
            message = "이 기록을 삭제할까요?",
            confirmLabel = "삭제",
            danger = true,
            onDismiss = { showDelete = false },
            onConfirm = {
                onDelete(tx)
                onDismiss()
            },
        )
    }
}

/** 저축 유형 추가/수정. */
@Composable
fun SavingTypeDialog(
    type: SavingType?,
    onDismiss: () -> Unit,
    onSave: (SavingType) -> Unit,
) {
    var name by remember { mutableStateOf(type?.name ?: "") }
    // A new type starts in the "SAVING" group.
    var grp by remember { mutableStateOf(type?.grp ?: "SAVING") }
    var showDelete by remember { mutableStateOf(false) }

    // Only a blank name blocks saving. When adding, the current grp is also used for the
    // placeholder before copy sets the edited values.
    FormDialog(
        title = if (type == null) "저축 유형 추가" else "저축 유형 수정",
        onDismiss = onDismiss,
        saveEnabled = name.isNotBlank(),
        onSave = {
            onSave((type ?: SavingType(name = "", grp = grp)).copy(name = name.trim(), grp = grp))
            onDismiss()
        },
        extraLabel = if (type != null) "삭제" else null,
        onExtra = { showDelete = true },
    ) {
        TextInput(name, { name = it }, "유형 이름 (예: 적금)")
        FieldLabel("통계 구분", required = true)
        // The group chips come from Grp.all, with Grp.label as each chip's text.
        ChoiceChips(Grp.all.map { it to Grp.label(it) }, grp, onSelect = { grp = it })
        Text("바꾼 내용은 이번 달 이후 새로 만들어지는 기록부터 적용됩니다.",
            Modifier.padding(top = 8.dp), color = C.sub, fontSize = 13.sp)
    }

    // This dialog has no onDelete. Confirming sends a copy flagged deleted = true through onSave,
    // so the record is marked rather than removed, and then closes the form.
    if (showDelete && type != null) {
        ConfirmDialog(
            title = "유형 삭제",
            message = "‘${type.name}’ 유형을 삭제할까요? 이미 기록된 내역은 그대로 남습니다.",
            confirmLabel = "삭제",
            danger = true,
            onDismiss = { showDelete = false },
            onConfirm = {
                onSave(type.copy(deleted = true))
                onDismiss()
            },
        )
    }
}
