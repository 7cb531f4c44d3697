/*
 * Checks the pure calculation, backup and formatting code without any screen: Calc's month and
 * year sums and account balances, Crypto's sealing and Backup's parsing, and Fmt and Ym for
 * amounts and months. Each test builds its inputs in memory, calls the code directly and compares
 * exact figures. Because of that, a change to any rounding or inclusion rule shows up here as a
 * changed number.
 */
package kr.welvalor.asset

import java.math.BigDecimal
import kr.welvalor.asset.backup.Backup
import kr.welvalor.asset.backup.Crypto
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.MonthRec
import kr.welvalor.asset.data.Tx
import kr.welvalor.asset.logic.Calc
import kr.welvalor.asset.logic.Fmt
import kr.welvalor.asset.logic.Ym
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** The rules the screens rest on: month and year sums, balances, backup format, amounts and months. */
class LogicTest {
    /**
     * Builds an entry whose name comes from item, so entries in one month are told apart by
     * passing a different item.
     */
    private fun e(ym: Int, kind: String, planned: Long, checked: Boolean, actual: Long? = null, acc: Long? = null, item: Long = 1) =
        Entry(ym = ym, itemId = item, kind = kind, name = "x$item", planned = planned, checked = checked, actual = actual, accountId = acc)

    @Test fun monthCountsOnlyCheckedEntriesAtTheirActualAmount() {
        // Salary 1,000,000 minus the ticked expense at its actual 257,000 and the ticked saving at
        // its planned 200,000 gives 543,000. The unticked 100,000 counts only as planned and
        // unpaid, and the 202402 entry is left out of 202403.
        val s = Calc.month(202403, 1_000_000, listOf(
            e(202403, "EXPENSE", 300_000, true, actual = 257_000),
            e(202403, "EXPENSE", 100_000, false, item = 2),
            e(202403, "SAVING", 200_000, true, item = 3),
            e(202402, "SAVING", 999, true, item = 3)))
        assertEquals(400_000L, s.expPlanned)
        assertEquals(257_000L, s.expActual)
        assertEquals(543_000L, s.remaining)
        // 257,000 / 1,000,000 as a percentage kept to two decimals; BigDecimal equality checks the
        // scale of 2 as well as the value.
        assertEquals(BigDecimal("25.70"), s.expRate)
        assertEquals(100_000L, s.expUnpaidAmount)
        assertEquals(false, s.allChecked)
        // A month without a salary has no remaining figure rather than a negative one, and a month
        // with no entries is not reported as all ticked.
        assertNull(Calc.month(202403, null, emptyList()).remaining)
        assertEquals(false, Calc.month(202403, 1, emptyList()).allChecked)
    }

    @Test fun yearAveragesOverActiveMonthsAndSalaryMonthsApart() {
        // 202402 has no salary, so the salary average divides 3,000,000 by the one month that has
        // one, while the expense average divides 1000 + 2000 by both active months.
        val y = Calc.year(2024, listOf(MonthRec(202401, 3_000_000), MonthRec(202402, null)), listOf(
            e(202401, "EXPENSE", 1000, true), e(202402, "EXPENSE", 2000, true), e(202402, "SAVING", 500, true, item = 2)))
        assertEquals(2, y.activeMonths)
        assertEquals(3_000_000L, y.avgSalary)
        assertEquals(1500L, y.avgExp)
        assertEquals(202402, y.maxExpMonth!!.ym)
        assertEquals(3_000_000L - 3000 - 500, y.remaining)
    }

    @Test fun balanceStartsAtOpeningMonthAndFollowsTransfersAndLinkedPayments() {
        val a = Account(id = 1, name = "A", openingBalance = 1000, openingYm = 202403)
        val b = Account(id = 2, name = "B", openingYm = 202401)
        val txs = listOf(Tx(ym = 202403, day = 1, type = "IN", accountId = 1, amount = 500),
            Tx(ym = 202403, day = 2, type = "TRANSFER", accountId = 1, toAccountId = 2, amount = 200),
            Tx(ym = 202402, day = 2, type = "OUT", accountId = 1, amount = 9999))
        val entries = listOf(e(202403, "EXPENSE", 100, true, acc = 1), e(202403, "EXPENSE", 70, false, acc = 1, item = 2))
        // 202402 is before the account's opening month, so there is no balance at all, not 0.
        assertNull(Calc.balanceAt(a, 202402, txs, entries))
        // 1000 opening + 500 in − 200 transferred − 100 ticked linked payment = 1200; the unticked
        // 70 and the 202402 outflow before opening don't count.
        val st = Calc.accountStatus(a, 202403, txs, entries)
        assertEquals(Calc.AccountStatus(1, 500, 300, 100, 1200), st)
        // Account a's 1200 plus b's 200 received by transfer gives 1400; the deleted copy and its
        // opening 5 are left out.
        assertEquals(1400L, Calc.totalBalanceAt(listOf(a, b, b.copy(id = 3, deleted = true, openingBalance = 5)), 202403, txs, entries))
    }

    @Test fun backupIsEncryptedUnderItsPasswordAndParsedOnlyFromThisApp() {
        val data = "{\"app\":\"welvalor-asset\"}".toByteArray()
        val sealed = Crypto.encrypt(data, "abcd".toCharArray())
        assertArrayEquals(data, Crypto.decrypt(sealed, "abcd".toCharArray()))
        // A wrong password and data that was never sealed are told apart by their exception types.
        assertThrows(Crypto.WrongPassword::class.java) { Crypto.decrypt(sealed, "abce".toCharArray()) }
        assertThrows(Crypto.NotBackup::class.java) { Crypto.decrypt(data, "abcd".toCharArray()) }

        assertThrows(Crypto.NotBackup::class.java) { Backup.parse(JSONObject("{\"app\":\"other\"}")) }
        // A file of this app marked schema 2 is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { Backup.parse(JSONObject("{\"app\":\"welvalor-asset\",\"schema\":2}")) }
        val p = Backup.parse(JSONObject("""{"app":"welvalor-asset","months":[{"ym":202401,"salary":null}],
            "items":[{"id":1,"kind":"EXPENSE","name":"a","defaultAmount":5,"deleted":true}]}"""))
        assertEquals(listOf(MonthRec(202401, null)), p.months)
        // The deleted item is not counted, so a file with one item still reads as 0 items.
        assertEquals("항목 0개 · 기록 1개월 · 통장 0개", p.summary())
    }

    @Test fun amountsAndMonthsParseAndRollOver() {
        assertEquals(1_234_567L, Fmt.parse("1,234,567원"))
        assertNull(Fmt.parse("abc"))
        // Leading zeros parse to plain 0.
        assertEquals(0L, Fmt.parse("000"))
        assertEquals("1,234,567원", Fmt.won(1_234_567))
        assertEquals(202312, Ym.prev(202401))
        assertEquals(202401, Ym.next(202312))
        // 2024 is a leap year, so February has 29 days.
        assertEquals(29, Ym.daysIn(202402))
    }
}
