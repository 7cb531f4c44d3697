/*
 * Turns budget entries, monthly salary records and account transactions into month summaries, year
 * summaries and account balances. It keeps no state, so every call takes the full lists and
 * filters them itself. year() builds one month() summary for each month and then adds them up, and
 * the derived properties on the summaries turn amounts into percentages through rate(). Account
 * figures come from delta(), which gives one month's flows. accountStatus() uses it for the chosen
 * month, and balanceAt() replays it over every month that has activity, starting from the
 * account's opening month.
 */
package kr.welvalor.asset.logic

import java.math.BigDecimal
import java.math.RoundingMode
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Grp
import kr.welvalor.asset.data.MonthRec
import kr.welvalor.asset.data.Tx
import kr.welvalor.asset.data.paidAmount

/**
 * 순수 계산 로직.
 * 월 / 연 합계, 비율, 계좌 현재상태 산정까지 담당한다.
 */
object Calc {

    // ───── 정밀 비율 계산 ─────

    /** Long → 소숫점 둘째자리 백분율 (예: 25.70). 분모가 null 이거나 0 이하면 null */
    fun rate(part: Long, base: Long?): BigDecimal? {
        // A missing or non-positive base gives null instead of dividing by zero, so a month
        // without a salary has no ratios.
        if (base == null || base <= 0) return null
        // Scales part by 100, then divides to two decimals with HALF_UP rounding. For example,
        // part 257 and base 1000 give 25700/1000 = 25.70. A negative part, such as an overspent
        // remainder, gives a negative percentage.
        return BigDecimal.valueOf(part)
            .multiply(BigDecimal.valueOf(100))
            .divide(BigDecimal.valueOf(base), 2, RoundingMode.HALF_UP)
    }

    // ───── 월 한달 치 요약 ─────

    /**
     * 한 달 치 요약.
     *
     *  - 금액은 paidAmount 로 집계한다.
     *  - 완료항목 실제액은 checked 인 항목에만 반영된다.
     */
    fun month(ym: Int, salary: Long?, entries: List<Entry>): MonthSummary {
        // Callers may pass entries from every month, because only those whose ym matches are kept
        // here.
        val mine = entries.filter { it.ym == ym }
        val exp = mine.filter { it.kind == "EXPENSE" }
        val sav = mine.filter { it.kind == "SAVING" }

        // Planned totals count every entry, checked or not. Actual totals count only checked
        // entries, using paidAmount.
        val expPlanned = exp.sumOf { it.planned }
        val expActual = exp.filter { it.checked }.sumOf { it.paidAmount }
        val savPlanned = sav.sumOf { it.planned }
        val savActual = sav.filter { it.checked }.sumOf { it.paidAmount }

        // Unchecked entries are kept whole so the UI can list them. Their amounts are summed later
        // from planned, since nothing has been paid yet.
        val expUnpaid = exp.filter { !it.checked }
        val savUnpaid = sav.filter { !it.checked }

        // 저축 그룹별 실제액. 그룹값 없으면 SAVING 으로.
        val savByGrp = Grp.all.associateWith { grp ->
            sav.filter { it.checked && (it.grp ?: "SAVING") == grp }.sumOf { it.paidAmount }
        }

        // allChecked also tests for non-empty because all() on an empty list is true, which would
        // mark an empty month as done.
        return MonthSummary(
            ym = ym, salary = salary,
            expPlanned = expPlanned, expActual = expActual,
            savPlanned = savPlanned, savActual = savActual,
            expUnpaid = expUnpaid, savUnpaid = savUnpaid,
            savActualByGrp = savByGrp,
            hasEntries = mine.isNotEmpty(),
            allChecked = mine.isNotEmpty() && mine.all { it.checked },
            anyChecked = mine.any { it.checked }
        )
    }

    /** 계좌(id)별 해당 월 완료항목 결제액 합계. accountId가 null이면 키 null. */
    fun paidByAccount(ym: Int, entries: List<Entry>): Map<Long?, Long> =
        entries.filter { it.ym == ym && it.checked }
            .groupBy { it.accountId }
            .mapValues { (_, list) -> list.sumOf { it.paidAmount } }

    /** 월 요약 */
    data class MonthSummary(
        val ym: Int,
        val salary: Long?,
        val expPlanned: Long,
        val expActual: Long,
        val savPlanned: Long,
        val savActual: Long,
        val expUnpaid: List<Entry>,     // 미체크 지출
        val savUnpaid: List<Entry>,     // 미체크 저축
        val savActualByGrp: Map<String, Long>,
        val hasEntries: Boolean,
        val allChecked: Boolean,
        val anyChecked: Boolean
    ) {
        /** 월 잔여액 = 월급 - 지출실제 - 저축실제 (월급 미설정이면 null) */
        val remaining: Long? get() = if (salary == null) null else salary - expActual - savActual

        /** 잔여 예정액(계획 기준) */
        val planRemaining: Long? get() = if (salary == null) null else salary - expPlanned - savPlanned

        /** 지출 비율 */
        val expRate: BigDecimal? get() = rate(expActual, salary)
        /** 저축 비율 */
        val savRate: BigDecimal? get() = rate(savActual, salary)
        /** 잔여 비율 */
        val remainRate: BigDecimal? get() = remaining?.let { rate(it, salary) }

        /**
         * Unpaid totals use planned, not paidAmount, because these entries are unchecked.
         */
        val expUnpaidAmount: Long get() = expUnpaid.sumOf { it.planned }
        val savUnpaidAmount: Long get() = savUnpaid.sumOf { it.planned }

        /** 월급이 입력되었거나 체크된 항목이 있으면 의미 있는 달 */
        val active: Boolean get() = (salary ?: 0) > 0 || anyChecked
    }

    // ───── 연 합계 ─────

    /** 연도의 월별 요약 */
    fun year(year: Int, monthRecs: List<MonthRec>, entries: List<Entry>): YearSummary {
        // If two records share a ym, associate keeps the later one.
        val salaryOf = monthRecs.associate { it.ym to it.salary }
        // Every month of the year gets a summary even without entries or a record. A missing
        // record gives a null salary.
        val months = Ym.monthsOf(year).map { ym -> month(ym, salaryOf[ym], entries) }
        val active = months.filter { it.active }
        // Active months also include months with checked entries but no salary, so the two
        // averages below can use different divisors.
        val withSalary = months.filter { (it.salary ?: 0) > 0 }

        // Only checked entries from this year feed the per-item breakdowns.
        val yearChecked = entries.filter { Ym.year(it.ym) == year && it.checked }

        val totalExp = months.sumOf { it.expActual }
        val totalSav = months.sumOf { it.savActual }
        // A missing salary counts as 0 in the total, so the year remainder and ratios stay
        // computable.
        val totalSalary = months.sumOf { it.salary ?: 0 }
        // 평균은 월급이 입력된 달만 나눔
        val avgSalary = if (withSalary.isEmpty()) null else withSalary.sumOf { it.salary ?: 0 } / withSalary.size
        val savByGrp = Grp.all.associateWith { grp -> months.sumOf { it.savActualByGrp[grp] ?: 0 } }
        // Long division truncates, so 1000 spent over 3 active months averages 333.
        val avgExp = if (active.isEmpty()) null else totalExp / active.size
        val avgSav = if (active.isEmpty()) null else totalSav / active.size
        // Months with no spending are excluded, so a year without expenses gives null. On a tie,
        // maxByOrNull returns the first such month in list order.
        val maxExpMonth = months.filter { it.expActual > 0 }.maxByOrNull { it.expActual }

        val expByItem = yearByItem(yearChecked, "EXPENSE")
        val savByItem = yearByItem(yearChecked, "SAVING")

        // Only plans from active months form the target, so achieve compares actual savings with
        // the plans of months that counted.
        val plannedSavActive = active.sumOf { it.savPlanned }

        return YearSummary(
            year = year, months = months,
            totalSalary = totalSalary, avgSalary = avgSalary,
            totalExp = totalExp, totalSav = totalSav, savByGrp = savByGrp,
            avgExp = avgExp, avgSav = avgSav, maxExpMonth = maxExpMonth,
            expByItem = expByItem, savByItem = savByItem,
            plannedSavActive = plannedSavActive, activeMonths = active.size
        )
    }

    /** kind 의 완료항목을 itemId 단위로 합산 (이름/그룹은 가장 최근 달 기준), 금액 내림차순 */
    private fun yearByItem(list: List<Entry>, kind: String): List<NamedAmount> {
        // Entries group by itemId, so a renamed item still sums as one line.
        return list.filter { it.kind == kind }
            .groupBy { it.itemId }
            .map { (_, group) ->
                val latest = group.maxBy { it.ym }
                // The name and group come from the entry with the highest ym. On equal ym, maxBy
                // keeps the first entry it met.
                NamedAmount(latest.name, group.sumOf { it.paidAmount }, latest.grp)
            }
            .sortedByDescending { it.amount }
    }

    data class NamedAmount(val name: String, val amount: Long, val grp: String? = null)

    data class YearSummary(
        val year: Int,
        val months: List<MonthSummary>,
        val totalSalary: Long,
        val avgSalary: Long?,
        val totalExp: Long,
        val totalSav: Long,
        val savByGrp: Map<String, Long>,
        val avgExp: Long?,
        val avgSav: Long?,
        val maxExpMonth: MonthSummary?,
        val expByItem: List<NamedAmount>,
        val savByItem: List<NamedAmount>,
        val plannedSavActive: Long,
        val activeMonths: Int
    ) {
        /**
         * With no invest amount in the map the total is 0, not null.
         */
        val totalInvest: Long get() = savByGrp["INVEST"] ?: 0
        /**
         * Unlike the month version this is never null, because missing salaries counted as 0, and
         * it can be negative.
         */
        val remaining: Long get() = totalSalary - totalExp - totalSav
        /**
         * Gives null when no salary was entered all year, since rate rejects a zero base.
         */
        val avgSavRate: BigDecimal? get() = rate(totalSav, totalSalary)
        val avgExpRate: BigDecimal? get() = rate(totalExp, totalSalary)
        /** 목표 달성률 */
        val achieve: BigDecimal? get() = rate(totalSav, plannedSavActive)
    }

    // ───── 계좌 현재 상태 ─────

    /**
     * 한 계좌의 특정 월 상태.
     * monthIn/Out: 그 달 계좌에 들어온/나간 금액 (이체 포함, 출금에는 연결 결제액 포함)
     * endBalance: (기초잔액 + 모든 in - 모든 out), 기초일(openingYm) 이전 달은 null
     */
    data class AccountStatus(
        val accountId: Long,
        val monthIn: Long,
        val monthOut: Long,
        val linkedPaid: Long,
        val endBalance: Long?
    )

    fun accountStatus(
        account: Account,
        ym: Int,
        txs: List<Tx>,
        entries: List<Entry>
    ): AccountStatus {
        /**
         * The triple holds this month's inflow, outflow with linked payments included, and the
         * linked payments alone.
         */
        val (monthIn, monthOut, linkedPaid) = delta(account, ym, txs, entries)
        return AccountStatus(
            accountId = account.id,
            monthIn = monthIn,
            monthOut = monthOut,
            linkedPaid = linkedPaid,
            endBalance = balanceAt(account, ym, txs, entries)
        )
    }

    /** ym까지의 누적 잔고 (ym 포함) */
    fun balanceAt(
        account: Account,
        ym: Int,
        txs: List<Tx>,
        entries: List<Entry>
    ): Long? {
        // Months before the opening month have no balance. totalBalanceAt drops these nulls.
        if (ym < account.openingYm) return null
        var bal = account.openingBalance
        // openingYm ~ ym 까지 누적
        val months = (txs.map { it.ym } + entries.map { it.ym })
            .filter { it >= account.openingYm && it <= ym }
            .toSortedSet()
        // Only months with some transaction or entry are visited, since a month without activity
        // adds zero. The opening month's own activity is included. Example: opening 1000, then
        // +500 in and -200 out that month, gives 1300.
        for (m in months) {
            val (inAmt, outAmt, _) = delta(account, m, txs, entries)
            bal += inAmt - outAmt
        }
        return bal
    }

    /** 해당 월 (입금, 출금, 연결 결제액) */
    private fun delta(
        account: Account,
        ym: Int,
        txs: List<Tx>,
        entries: List<Entry>
    ): Triple<Long, Long, Long> {
        var inAmt = 0L
        var outAmt = 0L
        var linkedPaid = 0L
        // Transactions of any type other than IN, OUT or TRANSFER are ignored.
        for (t in txs) {
            if (t.ym != ym) continue
            when (t.type) {
                "IN" -> if (t.accountId == account.id) inAmt += t.amount
                "OUT" -> if (t.accountId == account.id) outAmt += t.amount
                "TRANSFER" -> {
                    // A transfer whose source and target are both this account adds to both sides,
                    // so it nets to zero.
                    if (t.accountId == account.id) outAmt += t.amount
                    if (t.toAccountId == account.id) inAmt += t.amount
                }
            }
        }
        // 이 계좌로 연결된, 이 달 체크된 지출/저축 결제액
        linkedPaid = entries.filter {
            // Both expense and saving entries count, whatever their kind, when they are checked
            // and point at this account.
            it.ym == ym && it.checked && it.accountId == account.id
        }.sumOf { it.paidAmount }
        // Linked payments are folded into the outflow and also returned separately, so monthOut
        // already contains linkedPaid.
        outAmt += linkedPaid
        return Triple(inAmt, outAmt, linkedPaid)
    }

    /** 삭제되지 않은 모든 계좌 잔고 합계 (openingYm 이전 계좌는 제외, 하나도 없으면 null) */
    fun totalBalanceAt(accounts: List<Account>, ym: Int, txs: List<Tx>, entries: List<Entry>): Long? {
        // Deleted accounts are skipped, and mapNotNull drops accounts not yet opened at ym.
        val balances = accounts.filter { !it.deleted }.mapNotNull { balanceAt(it, ym, txs, entries) }
        // null means no account counted, which keeps it distinct from a real total of 0.
        return if (balances.isEmpty()) null else balances.sum()
    }

    /** upToYm 까지 완료된 저축 결제액의 누적 합계 */
    fun totalSavedEver(entries: List<Entry>, upToYm: Int): Long =
        entries.filter { it.kind == "SAVING" && it.checked && it.ym <= upToYm }
            .sumOf { it.paidAmount }

    /** 전체 대비 비율 (rate 와 동일) */
    fun share(amount: Long, total: Long): BigDecimal? = rate(amount, total)
}
