package kr.welvalor.asset.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kr.welvalor.asset.data.SavingType

/**
 * 저축 유형 관리 섹션 — header(추가 동작) + 목록. 행 클릭 시 편집 대상 지정.
 */
@Composable
fun LazyItemScope.SaveTypeSection(
    typeAdd: MutableState<Boolean>,
    types: State<List<SavingType>>,
    typeEdit: MutableState<SavingType?>
) = SectionCard("저축 유형", trailing = { typeAddButton(typeAdd) }, body = {
    SavingTypeRows(types, typeEdit)
})
