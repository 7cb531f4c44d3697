/*
 * The small pieces every screen is built from: amounts through money(), which masks them while
 * AppViewModel.hidden is on (MainActivity provides it as LocalHidden), section cards and their
 * rows, the stat grid, buttons, hints and the month and year bars.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym

/** 금액 숨김 여부. MainActivity 가 AppViewModel.hidden 을 내려 준다 (기본은 숨김). */
val LocalHidden = compositionLocalOf { true }

/** 금액 표시: 숨김이면 마스크, 값이 없으면 Fmt.pct(null) 과 같은 "—". */
@Composable
fun money(v: Long?): String = when {
    v == null -> Fmt.pct(null)
    LocalHidden.current -> Fmt.MASK
    else -> Fmt.won(v)
}

/** 카드 하나: 제목(선택)과 머리글 오른쪽 동작(trailing), 본문. */
@Composable
fun SectionCard(
    title: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    body: @Composable ColumnScope.() -> Unit,
) {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(18.dp)) {
            if (title != null || trailing != null) {
                Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(title ?: "", Modifier.weight(1f), color = C.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    trailing?.invoke()
                }
            }
            body()
        }
    }
}

/** 라벨-값 한 줄. big 이면 크게, onClick 이 있으면 줄 전체를 누를 수 있다. */
@Composable
fun StatRow(
    label: String,
    value: String,
    big: Boolean = false,
    valueColor: Color = C.text,
    onClick: (() -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = C.sub, fontSize = if (big) 15.sp else 14.sp)
        Text(value, color = valueColor, fontSize = if (big) 18.sp else 14.sp,
            fontWeight = if (big) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/** 요약 칸 하나 (StatGrid 가 modifier 로 폭을 준다). */
@Composable
fun MiniStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = C.text,
    hint: String? = null,
) {
    Column(modifier.background(Color.White, RoundedCornerShape(12.dp)).padding(12.dp)) {
        Text(label, color = C.sub, fontSize = 12.sp)
        Text(value, color = valueColor, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        hint?.let { Text(it, color = C.sub, fontSize = 11.sp) }
    }
}

/** 두 칸씩 줄을 채우는 요약 격자. */
@Composable
fun StatGrid(vararg cells: @Composable (Modifier) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        cells.toList().chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { it(Modifier.weight(1f)) }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
fun SmallButton(text: String, onClick: () -> Unit) {
    OutlinedButton(onClick, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp)) {
        Text(text, color = C.blue, fontSize = 13.sp)
    }
}

@Composable
fun EmptyHint(text: String) {
    Text(text, Modifier.padding(vertical = 8.dp), color = C.sub, fontSize = 13.sp)
}

@Composable
fun SectionTitle(text: String) {
    Text(text, Modifier.padding(start = 16.dp, top = 18.dp, bottom = 6.dp),
        color = C.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/** 차트 범례 점. */
@Composable
fun Dot(color: Color) {
    Box(Modifier.padding(end = 4.dp).size(8.dp).background(color, CircleShape))
}

/** 이전/다음 달로 옮기는 막대. */
@Composable
fun MonthBar(ym: Int, onChange: (Int) -> Unit) =
    StepBar(Ym.label(ym), { onChange(Ym.prev(ym)) }, { onChange(Ym.next(ym)) })

@Composable
fun YearBar(year: Int, onChange: (Int) -> Unit) =
    StepBar("${year}년", { onChange(year - 1) }, { onChange(year + 1) })

@Composable
private fun StepBar(label: String, onPrev: () -> Unit, onNext: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onPrev) { Text("◀", color = C.blue) }
        Text(label, Modifier.weight(1f), color = C.text, fontSize = 18.sp,
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        TextButton(onNext) { Text("▶", color = C.blue) }
    }
}
