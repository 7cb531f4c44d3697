package kr.welvalor.asset

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kr.welvalor.asset.logic.Ym
import org.junit.Test

/** 고정지출 / 저축·투자: items added with their checks, edited through 항목 수정, ticks reset, deleted. */
class ItemsTest : AppUiTest() {
    @Test fun expenseItemIsCheckedAddedTickedEditedResetAndDeleted() {
        showAmounts()
        tab("고정지출")
        fab().performClick()
        dialogClick("저장")
        waitText("고정지출인지 저축·투자인지 골라 주세요.")
        dialogClick("고정지출")
        dialogClick("저장")
        waitText("항목명을 입력해 주세요.")
        type("항목명", "월세")
        dialogClick("저장")
        waitText("월 금액을 입력해 주세요. (없으면 0)")
        type("월 지출금액", "500000")
        dialogClick("저장")
        waitText("‘월세’ 항목을 추가했습니다.")
        waitText("납부 완료 0/1")

        checkbox("월세").performClick()
        waitText("납부 완료 1/1")
        click("체크박스 초기화"); dialogClick("초기화")
        waitText("납부 완료 0/1")

        click("월세")
        type("실제 금액", "450000")
        dialogClick("저장")
        waitText("실제 450,000원")

        click("월세")
        dialogClick("항목 수정")
        waitText("변경 내용은 이번 달(체크 안 한 항목)과 이후 달에 적용됩니다. 지난 달 기록은 바뀌지 않습니다.")
        type("항목명", "관리비")
        type("월 지출금액", "120000")
        dialogClick("저장")
        waitText("관리비")
        waitText("120,000원")
        waitText("실제 450,000원") // an entered actual amount outlives the item's edit

        click("관리비")
        dialogClick("항목 수정")
        dialogClick("삭제")
        dialogClick("삭제", "삭제할까요")
        waitText("이번 달 고정지출이 없습니다.")
    }

    @Test fun savingItemNeedsATypeAndShowsYearTotal() {
        showAmounts()
        tab("저축·투자")
        fab().performClick()
        dialogClick("저축·투자")
        type("항목명", "청년적금")
        type("월 목표금액", "300000")
        dialogClick("저장")
        waitText("저축 유형을 골라 주세요.")
        dialogClick("적금")
        waitText("통계 구분: 순수 저축")
        dialogClick("저장")
        waitText("청년적금")
        checkbox("청년적금").performClick()
        waitText("올해 누적 300,000원")
        rule.onNodeWithText("${Ym.year(Ym.now())}년 누적 납입 300,000원").assertExists()
    }
}
