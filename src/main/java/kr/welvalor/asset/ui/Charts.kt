/*
 * Draws three chart widgets in Compose for a twelve-month view: tappable vertical bars, two
 * tappable lines, and horizontal share bars. MonthBars and RateLines each keep a remembered
 * selected month. A tap maps its x position onto twelve equal columns and toggles that month,
 * which then dims or enlarges marks and fills the caption under MonthAxis. MonthAxis gives each
 * label an equal weight, so its labels line up with the tap columns. ShareBars keeps no state and
 * draws one labelled bar per row against the sum of all rows.
 */
package kr.welvalor.asset.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal
import kr.welvalor.asset.logic.Calc
import kr.welvalor.asset.logic.Fmt

// 월별 세로 막대 그래프. 탭하면 그 달의 금액을 보여 준다.
@Composable
fun MonthBars(values: List<Long>, color: Color, label: @Composable (Int, Long) -> String) {
  // Null means no month is selected, and the value survives recomposition.
  var sel by remember { mutableStateOf<Int?>(null) }
  // The floor of 1 keeps the height division from dividing by zero when every value is zero or the
  // list is empty.
  val maxV = (values.maxOrNull() ?: 0L).coerceAtLeast(1L)

  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Canvas(Modifier.fillMaxWidth().height(140.dp).pointerInput(values) {
      detectTapGestures { o ->
        val bw = size.width / 12f
        // With a width of 360 each column is 30 wide, so a tap at x 95 gives index 3, which the
        // caption shows as month 4. coerceIn keeps taps at the edges within 0 to 11.
        val i = (o.x / bw).toInt().coerceIn(0, 11)
        // Tapping the selected month again clears the selection.
        sel = if (sel == i) null else i
      }
    }) {
      val bw = size.width / 12f
      val barW = bw * 0.6f
      // 바닥 기준선
      drawLine(Color(0xFFE5E7EB), Offset(0f, size.height), Offset(size.width, size.height), 2f)
      values.forEachIndexed { i, v ->
        // 0원 이하는 높이 0 (양수만 표시)
        val hh = if (v <= 0L) 0f else (v.toFloat() / maxV) * (size.height - 6f)
        // Bars fade only while some other month is selected.
        val c = if (sel == null || sel == i) color else color.copy(alpha = 0.35f)
        // The bar takes 0.6 of its column, and the offset leaves 20% on each side to centre it.
        drawRoundRect(
          color = c,
          topLeft = Offset(i * bw + (bw - barW) / 2, size.height - hh),
          size = androidx.compose.ui.geometry.Size(barW, hh),
          cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f)
        )
      }
    }
    MonthAxis()
    // 선택 전에는 안내문, 선택 후엔 월 + 금액
    val msg = sel?.let { "${it + 1}월 : ${label(it, values[it])}" } ?: "막대를 누르면 금액이 보입니다"
    Text(msg, fontSize = 13.sp, fontWeight = if (sel == null) FontWeight.Normal else FontWeight.SemiBold, color = if (sel == null) C.sub else C.text, modifier = Modifier.padding(top = 4.dp))
  }
}

// x 축: 월 숫자 (탭 격자와 같은 폭)
@Composable
private fun MonthAxis() {
  Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
    for (m in 1..12) Text(m.toString(), color = C.sub, fontSize = 11.sp, textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
  }
}

// 월별 꺾은선 그래프 두 줄. 탭하면 그 달의 두 값을 보여 준다.
@Composable
fun RateLines(a: List<BigDecimal?>, b: List<BigDecimal?>, colorA: Color, colorB: Color, nameA: String, nameB: String) {
  var sel by remember { mutableStateOf<Int?>(null) }
  // Both series share one scale whose top is at least 10, so small rates are not stretched to full
  // height. Input that is all null also gets a top of 10.
  val maxV = ((a + b).filterNotNull().map { it.toFloat() }.maxOrNull() ?: 0f).coerceAtLeast(10f)

  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
      Dot(colorA); Text(nameA, color = C.sub, fontSize = 12.sp); Text("   ")
      Dot(colorB); Text(nameB, color = C.sub, fontSize = 12.sp)
    }
    // Keying pointerInput on both lists restarts the tap handler when either list changes.
    Canvas(Modifier.fillMaxWidth().height(140.dp).padding(top = 6.dp).pointerInput(a, b) {
      detectTapGestures { o ->
        val bw = size.width / 12f
        val i = (o.x / bw).toInt().coerceIn(0, 11)
        sel = if (sel == i) null else i
      }
    }) {
      val bw = size.width / 12f
      drawLine(Color(0xFFE5E7EB), Offset(0f, size.height), Offset(size.width, size.height), 2f)
      // 빈 값(null)에서 선이 끊긴다
      fun line(v: List<BigDecimal?>, c: Color) {
        var prev: Offset? = null
        v.forEachIndexed { i, x ->
          if (x == null) { prev = null; return@forEachIndexed }
          val p = Offset(i * bw + bw / 2, size.height - (x.toFloat() / maxV) * (size.height - 8f))
          prev?.let { drawLine(c, it, p, 5f) }
          // The point for the selected month has radius 9 instead of 6.
          drawCircle(c, if (sel == i) 9f else 6f, p)
          prev = p
        }
      }
      // Series b is drawn after a, so its points sit on top where the two overlap.
      line(a, colorA); line(b, colorB)
      // 선택한 달 테두리
      sel?.let { drawRect(Color(0x223B82F6), Offset(it * bw, 0f), androidx.compose.ui.geometry.Size(bw, size.height), style = Stroke(2f)) }
    }
    MonthAxis()
    val msg = sel?.let { "${it + 1}월 : $nameA ${Fmt.pct(a[it])} · $nameB ${Fmt.pct(b[it])}" } ?: "점을 누르면 비율이 보입니다"
    Text(msg, fontSize = 13.sp, color = if (sel == null) C.sub else C.text, modifier = Modifier.padding(top = 4.dp))
  }
}

// 가로 막대 비교 + 전체 대비 %.
@Composable
fun ShareBars(rows: List<Pair<String, Long>>, color: Color) {
  val total = rows.sumOf { it.second }
  // When the sum is zero or negative, a hint is shown and no rows are drawn, so no share is taken
  // against zero.
  if (total <= 0L) { EmptyHint("올해 체크된 기록이 없습니다."); return }
  rows.forEach { (name, v) ->
    val p = Calc.share(v, total)
    Column(modifier = Modifier.padding(vertical = 4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(name, modifier = Modifier.weight(1f), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(Fmt.pct(p), color = C.sub, fontSize = 13.sp)
        Text("  " + money(v), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
      }
      Box(Modifier.fillMaxWidth().height(8.dp).padding(top = 2.dp).background(C.blueSoft, RoundedCornerShape(4.dp))) {
        // The share is read as a percent, so a p of 25 fills a quarter of the track. A null p
        // leaves the track empty, and coerceIn caps the fill at full width.
        Box(Modifier.fillMaxWidth(((p?.toFloat() ?: 0f) / 100f).coerceIn(0f, 1f)).height(8.dp).background(color, RoundedCornerShape(4.dp)))
      }
    }
  }
}
