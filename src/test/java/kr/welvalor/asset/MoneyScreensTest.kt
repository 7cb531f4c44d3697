/*
 * Drives the home, month and year tabs through the UI and checks that salary entries and ticks
 * change the figures shown. Every test works on the current month taken from the clock, so month
 * tiles and year titles are built from now rather than from fixed dates. Data is set either
 * through the screens or through direct vm calls. Each step waits for the expected text before the
 * next click.
 */
package kr.welvalor.asset

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import kr.welvalor.asset.data.Item
import kr.welvalor.asset.data.Kind
import kr.welvalor.asset.logic.Ym
import org.junit.Test

/** 홈, 월별, 연간: salary, ticks and the figures that follow. */
class MoneyScreensTest : AppUiTest() {
    private val now = Ym.now()

    @Test fun salaryIsEnteredOnHomeChangedOnMonthAndDeletedAfterConfirm() {
        showAmounts()
        click("월급 입력")
        type("월급 (실수령액)", "3200000")
        field("월급 (실수령액)").assertTextContains("3,200,000", substring = true)
        dialogClick("저장")
        waitText("3,200,000원")

        tab("월별")
        // 지난달 월급을 넣으면 지난달 대비가 나온다
        click("◀"); click("입력"); type("월급 (실수령액)", "3000000"); dialogClick("저장")
        // The previous month now holds 3,000,000, so this month shows 3,200,000 − 3,000,000 =
        // +200,000; after the edit it shows 3,500,000 − 3,000,000 = +500,000.
        click("▶"); waitText("+200,000원")
        click("수정"); type("월급 (실수령액)", "3500000"); dialogClick("저장")
        waitText("+500,000원")

        // Delete asks first; cancelling must close only the confirmation and leave the edit dialog
        // with its field open.
        click("수정"); dialogClick("삭제")
        waitText("${Ym.label(now)} 월급을 지울까요?")
        dialogClick("취소", "지울까요")
        waitGone("지울까요", substring = true)
        field("월급 (실수령액)").assertExists()
        // Both the edit dialog and the confirmation have a 삭제 button, so each click names text
        // from the dialog it means.
        dialogClick("삭제", "월급 (실수령액)")
        dialogClick("삭제", "지울까요")
        // With the salary gone, the month shows the 입력 button again and drops the comparison.
        waitText("입력")
        waitGone("지난달 대비")
    }

    @Test fun tickingEntriesMovesHomeFiguresAndMonthTile() {
        vm.setSalary(3_000_000)
        vm.addItem(Item(kind = Kind.EXPENSE, name = "월세", defaultAmount = 500_000))
        vm.addItem(Item(kind = Kind.EXPENSE, name = "통신비", defaultAmount = 50_000))
        showAmounts()
        waitText("아직 안 낸 항목 2건")
        checkbox("월세").performClick()
        waitText("아직 안 낸 항목 1건")
        // 3,000,000 − 500,000 paid; 500,000 / 3,000,000 = 16.666…%, shown rounded to 16.67%.
        waitText("2,500,000원") // 잔여금액 = 월급 − 실제 지출
        rule.onNodeWithText("16.67%").assertExists() // 지출률

        tab("월별")
        // With one of two entries ticked, the month tile reads as partly paid; resetting the ticks
        // turns it to unpaid, and ticking both gives ✓.
        waitText("${Ym.month(now)}월\n일부")
        click("체크 초기화"); dialogClick("초기화")
        waitText("${Ym.month(now)}월\n미납")
        tab("홈")
        checkbox("월세").performClick(); checkbox("통신비").performClick()
        waitText("이번 달 정해진 지출·저축을 모두 처리했어요.")
        tab("월별")
        waitText("${Ym.month(now)}월\n✓")
    }

    @Test fun yearScreenSwitchesYearsAndShowsTotalsChartsAndComparison() {
        vm.setSalary(3_000_000)
        vm.addItem(Item(kind = Kind.SAVING, name = "적금", defaultAmount = 1_000_000, savingTypeId = 1))
        // The item's entry for the month appears asynchronously, so the test waits for it before
        // ticking it.
        await { vm.allEntries.value.isNotEmpty() }
        vm.toggle(vm.allEntries.value.single())
        await { vm.allEntries.value.single().checked }
        showAmounts()
        tab("연간")
        val year = Ym.year(now)
        waitText("${year}년")
        rule.onAllNodesWithText("3,000,000원")[0].assertExists()  // 연간 총 월급
        // 1,000,000 ticked saving / 3,000,000 salary = 33.33%.
        rule.onNodeWithText("33.33%").assertExists()              // 연간 평균 저축률
        rule.onAllNodesWithText("전년 기록 없음")[0].assertExists()

        // 월별 월급 막대에서 이번 달을 누르면 그 달 금액
        val axis = rule.onAllNodesWithText("${Ym.month(now)}")[0].getBoundsInRoot()
        // Clicks 40 dp above the centre of this month's axis label, where its salary bar stands,
        // to bring up that month's amount.
        rule.onRoot().performTouchInput {
            click(Offset(((axis.left + axis.right) / 2).toPx(), (axis.top - 40.dp).toPx()))
        }
        waitText("${Ym.month(now)}월 : 3,000,000원")

        click("◀")
        // Last year has no records, so ◀ shows the empty message and ▶ returns to this year.
        waitText("${year - 1}년 기록이 없습니다.")
        click("▶")
        waitGone("${year - 1}년 기록이 없습니다.")
    }
}
