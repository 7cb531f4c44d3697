package kr.welvalor.asset

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import kr.welvalor.asset.logic.Ym
import org.junit.Assert.assertEquals
import org.junit.Test

/** 통장: accounts with their opening month and allocation, and IN / OUT / TRANSFER records. */
class AccountsTest : AppUiTest() {
    private val year = Ym.year(Ym.now())

    private fun addAccount(name: String, opening: String, allocation: String) {
        click("+ 통장 추가")
        type("통장명", name)
        type("시작 잔액", opening)
        type("매달 기본 배분금액", allocation)
        dialogClick("저장")
        waitText(name)
    }

    @Test fun accountIsAddedWithOpeningMonthAllocatedEditedAndDeleted() {
        showAmounts()
        tab("통장")
        waitText("[+ 통장 추가]로 월급 통장·생활비 통장 같은 통장을 등록하세요.")
        click("+ 통장 추가")
        type("통장명", "생활비")
        dialogClick("변경")
        dialogClick("1월", "${year}년")
        waitText("잔액 기준: ${Ym.label(Ym.of(year, 1))} 시작 시점")
        type("시작 잔액", "1000000")
        type("매달 기본 배분금액", "300000")
        dialogClick("저장")
        waitText("통장별 자금 배분 · ${Ym.label(Ym.now())}")
        assertEquals(Ym.of(year, 1), vm.accounts.value.single().openingYm)
        waitText("300,000원")

        click("생활비")            // 배분 줄을 누르면 이 달 배분금액
        type("이 달 배분금액", "400000")
        dialogClick("저장")
        waitText("400,000원")

        click("수정")
        type("통장명", "생활비 통장")
        dialogClick("저장")
        waitText("생활비 통장")

        click("수정")
        dialogClick("삭제")
        dialogClick("삭제", "삭제할까요")
        waitText("‘생활비 통장’ 통장을 삭제했습니다. 지난 기록은 남아 있습니다.")
        waitGone("생활비 통장")
    }

    @Test fun transactionsAreAddedEditedAndDeletedAndSameAccountTransferRefused() {
        showAmounts()
        tab("통장")
        addAccount("생활비", "1000000", "0")
        addAccount("비상금", "0", "0")

        click("+ 입출금·이체")
        dialogClick("생활비")
        dialogClick("비상금", index = 1)   // 받는 통장
        type("금액", "100000")
        dialogClick("비상금")              // 보내는 통장을 받는 통장과 같게
        inDialog("저장").assertIsNotEnabled()
        dialogClick("생활비")
        inDialog("저장").assertIsEnabled()
        type("이 달의 몇 일", "5")
        dialogClick("저장")
        waitText("5일 · 생활비 → 비상금")

        click("+ 입출금·이체")
        dialogClick("입금"); dialogClick("생활비"); type("금액", "50000"); dialogClick("저장")
        waitText("+50,000원")
        click("+ 입출금·이체")
        dialogClick("출금"); dialogClick("생활비"); type("금액", "20000"); dialogClick("저장")
        waitText("−20,000원")
        waitText("930,000원")   // 생활비 월말 잔액: 1,000,000 − 100,000 + 50,000 − 20,000

        click("5일 · 생활비 → 비상금")
        type("금액", "200000")
        dialogClick("저장")
        waitText("830,000원")

        click("5일 · 생활비 → 비상금")
        dialogClick("삭제")
        dialogClick("삭제", "이 기록을 삭제할까요?")
        waitGone("5일 · 생활비 → 비상금")
        waitText("1,030,000원")
        rule.onNodeWithText("내부이체는 지출·저축 통계에 들어가지 않습니다.").assertExists()
    }
}
