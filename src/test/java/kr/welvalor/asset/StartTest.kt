/*
 * Checks the app's first state, the rules that tie items to month entries, and the one-time update
 * notice. Entries are read from vm.allEntries after each change, with a wait each time because
 * updates land asynchronously.
 */
package kr.welvalor.asset

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import kr.welvalor.asset.data.Item
import kr.welvalor.asset.data.Kind
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppUiTest() {
    /**
     * A fresh start shows the current month, the seven default saving types and masked amounts;
     * once amounts are shown, 0원 appears and no mask is left.
     */
    @Test fun startsOnHomeWithDefaultTypesAndMaskedAmounts() {
        waitText(Ym.label(Ym.now()))
        await { vm.savingTypes.value.map { it.name }.containsAll(listOf("적금", "IRP", "기타 저축")) }
        assertEquals(7, vm.savingTypes.value.size)
        rule.onNodeWithText("이번 달 월급").assertExists()
        waitText(Fmt.MASK)
        showAmounts()
        waitText("0원")
        assertFalse(has(hasText(Fmt.MASK)))
    }

    @Test fun itemReachesMadeMonthsAndEditOrDeleteLeavesCheckedEntry() {
        val now = Ym.now()
        val next = Ym.next(now)
        // 다음 달을 먼저 한 번 열어 만들어 둔다
        vm.setYm(next)
        // Opening the next month first creates its record, so adding the item must give it an
        // entry there as well as in the current month.
        await { runBlocking { vm.repo.dao.month(next) } != null }
        vm.setYm(now)
        vm.addItem(Item(kind = Kind.EXPENSE, name = "월세", defaultAmount = 500_000))
        await { vm.allEntries.value.filter { it.name == "월세" }.map { it.ym }.toSet() == setOf(now, next) }
        vm.toggle(vm.allEntries.value.first { it.ym == now })
        await { vm.allEntries.value.any { it.ym == now && it.checked } }
        val paid = vm.allEntries.value.first { it.ym == now }

        // The edit changes the unticked next-month entry to 600,000, while the ticked entry of
        // this month stays exactly as it was paid.
        vm.updateItem(vm.items.value.single().copy(name = "월세(인상)", defaultAmount = 600_000))
        await { vm.allEntries.value.any { it.ym == next && it.planned == 600_000L } }
        assertEquals(paid, vm.allEntries.value.first { it.ym == now })

        // Deleting the item removes its unticked next-month entry but keeps the ticked one.
        vm.deleteItem(paid.itemId)
        await { vm.allEntries.value.none { it.ym == next } }
        assertEquals(listOf(paid), vm.allEntries.value)
    }

    @Test fun changedInstalledVersionGivesOneUpdateNotice() {
        waitText("홈")
        // Recording 0.9.0 as the last version makes the next onCreate see a version change.
        app.getSharedPreferences("app", 0).edit().putString("lastVersion", "0.9.0").commit()
        app.onCreate()
        val later = AppViewModel(app)
        await { later.message.value != null }
        assertTrue(later.message.value!!.startsWith("업데이트 완료 (0.9.0 → 1.0.0) · 데이터 정상"))
        // Once the message is made, updatedFrom is cleared, and a second onCreate doesn't set it
        // again, so the notice appears once.
        assertNull(app.updatedFrom)
        app.onCreate()
        assertNull(app.updatedFrom)
    }
}
