/*
 * Keeps monthly budget data in the Room database consistent. Each month gets snapshot entries of
 * the active items and default allocations for the active accounts. When items and accounts are
 * added, edited or deleted, those snapshots and allocations are updated too. Months before
 * Ym.now() are left as they were, except that additions also reach back to an earlier month being
 * viewed. Multi-step writes run inside db.withTransaction, and ensureMonth is serialized by
 * monthLock so that concurrent callers cannot both build the same month.
 */
package kr.welvalor.asset.data

import androidx.room.withTransaction
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kr.welvalor.asset.logic.Ym

/**
 * db 위의 얇은 레이어.
 */
class Repo(val db: AppDb) {
    val dao = db.dao()

    suspend fun seedDefaults() {
        // Seeding runs only while no saving type exists, so the seven defaults are inserted once,
        // with sortOrder 0 to 6 taken from the list index.
        if (dao.savingTypeCount() > 0) return
        listOf(
            "적금" to "SAVING", "예금" to "SAVING", "주택청약" to "SAVING",
            "주식 및 ETF" to "INVEST", "연금저축" to "PENSION", "IRP" to "PENSION",
            "기타 저축" to "SAVING",
        ).forEachIndexed { i, (n, g) -> dao.insertSavingType(SavingType(name = n, grp = g, sortOrder = i)) }
    }

    /** 월 생성 잠금 — 같은 월을 동시에 만들지 않도록 ensureMonth를 직렬화한다. */
    private val monthLock = Mutex()

    /**
     * 월이 없으면 만들고 활성 항목 스냅샷 + 잔액 배분을 시작값(최초 1회)으로 채운다.
     */
    suspend fun ensureMonth(ym: Int) {
        monthLock.withLock {
            // The early return happens inside the lock, so a second caller for the same ym waits
            // and then finds the month already created.
            if (dao.month(ym) != null) return
            db.withTransaction {
                // When the month insert returns -1, the transaction ends without adding entries or
                // allocations, so snapshots are never doubled.
                if (dao.insertMonth(MonthRec(ym)) == -1L) return@withTransaction
                val types = dao.allSavingTypes().associateBy { it.id }
                dao.insertEntries(dao.activeItems().map { it.snapshot(ym, types) })
                // Only accounts with a positive defaultAllocation get a row, and any allocation
                // already stored for that month is kept.
                dao.insertAllocationsIgnore(dao.activeAccounts()
                    .filter { it.defaultAllocation > 0 }
                    .map { Allocation(ym, it.id, it.defaultAllocation) })
            }
        }
    }

    /**
     * savingTypeName and grp are filled only for kind "SAVING", and grp falls back to "SAVING"
     * when the type id is null or unknown. Any other kind gets null for both.
     */
    private fun Item.snapshot(ym: Int, types: Map<Long, SavingType>) = Entry(
        ym = ym, itemId = id, kind = kind, name = name,
        savingTypeName = if (kind == "SAVING") savingTypeId?.let { types[it]?.name } else null,
        grp = if (kind == "SAVING") (savingTypeId?.let { types[it]?.grp } ?: "SAVING") else null,
        accountId = accountId, planned = defaultAmount, sortOrder = sortOrder)

    // ---- 항목 ----
    suspend fun addItem(i: Item, viewYm: Int): Long = db.withTransaction {
        // The new item is placed after the current highest sortOrder.
        val id = dao.insertItem(i.copy(sortOrder = dao.maxItemOrder() + 1))
        // The row was inserted a moment earlier in the same transaction, so the non-null assertion
        // expects it to be found.
        val added = dao.item(id)!!
        val types = dao.allSavingTypes().associateBy { it.id }
        // 조회 중이던 달과 이번 달 중 이른 달부터, 이미 만들어진 월에 스냅샷을 넣는다
        dao.insertEntries(dao.monthsFrom(minOf(viewYm, Ym.now())).map { added.snapshot(it, types) })
        id
    }

    suspend fun updateItem(i: Item) {
        db.withTransaction {
            dao.updateItem(i)
            // 이미 제출된 달(과거)은 건드리지 않고, 이번 달~미래 미체크분만 현재 설정으로 갱신
            val types = dao.allSavingTypes().associateBy { it.id }
            // Unchecked entries from the current month onward take the item's new settings and keep
            // an actual amount already entered; checked entries keep what was paid.
            val open = dao.openEntriesOfItem(i.id, Ym.now())
            dao.updateEntries(open.filter { !it.checked }.map {
                it.copy(kind = i.kind, name = i.name,
                    savingTypeName = if (i.kind == "SAVING") i.savingTypeId?.let { id -> types[id]?.name } else null,
                    grp = if (i.kind == "SAVING") (i.savingTypeId?.let { id -> types[id]?.grp } ?: "SAVING") else null,
                    accountId = i.accountId, planned = i.defaultAmount, sortOrder = i.sortOrder)
            })
            // 이번 달~미리 만들어진 미래 월에 아직 스냅샷이 없는 항목(과거엔 빠졌던 고정지출 등)을 채운다.
            // 거슬러 올라가지는 않음 — 지난 달은 당시 제출된 내역이 진실.
            dao.insertEntries(dao.monthsFrom(Ym.now()).filter { m -> open.none { it.ym == m } }.map { i.snapshot(it, types) })
        }
    }

    suspend fun deleteItem(i: Item) {
        db.withTransaction {
            dao.updateItem(i.copy(deleted = true))
            // The item is only flagged as deleted, and unchecked entries from the current month on
            // are removed. Entries in past months and checked ones stay.
            dao.deleteEntries(dao.openEntriesOfItem(i.id, Ym.now()).filter { !it.checked })
        }
    }

    /**
     * ensureMonth runs first so that updateMonth finds an existing row for ym.
     */
    suspend fun setSalary(ym: Int, salary: Long?) { ensureMonth(ym); dao.updateMonth(MonthRec(ym, salary)) }

    // ---- 체크 ----
    suspend fun setChecked(e: Entry, checked: Boolean) { dao.updateEntry(e.copy(checked = checked)) }
    suspend fun updateEntry(e: Entry) { dao.updateEntry(e) }
    suspend fun resetChecks(ym: Int, kind: String?) {
        // A null kind clears the checks of every kind in that month.
        if (kind == null) dao.resetAllChecks(ym) else dao.resetChecks(ym, kind)
    }

    // ---- 자산 계좌 ----
    suspend fun addAccount(a: Account, viewYm: Int): Long = db.withTransaction {
        val id = dao.insertAccount(a.copy(sortOrder = dao.maxAccountOrder() + 1))
        // With a default of zero or less, no allocation rows are created.
        if (a.defaultAllocation <= 0) return@withTransaction id
        // 조회 중이던 달과 이번 달 중 이른 달부터, 이미 만들어진 월에 기본 배분을 채운다.
        // insertAllocationsIgnore(IGNORE): 그 달에 이미 존재하는 배분은 덮지 않는다.
        dao.insertAllocationsIgnore(dao.monthsFrom(minOf(viewYm, Ym.now())).map { ym ->
            Allocation(ym, id, a.defaultAllocation)
        })
        id
    }
    /** 기본값이 바뀐 경우에만, 현재 달부터 배분을 새 값으로 갱신한다. */
    suspend fun updateAccount(a: Account, oldDefault: Long) {
        db.withTransaction {
            dao.updateAccount(a)
            // If the default goes from 100000 to 150000, rows from the current month are
            // overwritten with 150000, and months without a row are then filled. If the default is
            // unchanged, allocations are not touched.
            if (a.defaultAllocation == oldDefault) return@withTransaction
            val now = Ym.now()
            dao.updateAllocationsFrom(a.id, now, a.defaultAllocation)
            // 이번 달 이후 배분이 없던 월은 새 기본값으로 채운다
            dao.insertAllocationsIgnore(dao.monthsFrom(now).map { Allocation(it, a.id, a.defaultAllocation) })
        }
    }

    /**
     * Only the account row is flagged as deleted; its allocations stay.
     */
    suspend fun deleteAccount(a: Account) { dao.updateAccount(a.copy(deleted = true)) }

    suspend fun setAllocation(ym: Int, accountId: Long, amount: Long) {
        // Creating the month first inserts its default allocations, and the upsert then overwrites
        // this account's value with amount.
        ensureMonth(ym)
        dao.upsertAllocation(Allocation(ym, accountId, amount))
    }

    // ---- 거래 ----
    suspend fun saveTx(t: Tx): Long =
        if (t.id == 0L) dao.insertTx(t) else { dao.updateTx(t); t.id }
    suspend fun deleteTx(t: Tx) { dao.deleteTx(t) }

    // ---- 카테고리 ----
    suspend fun saveSavingType(t: SavingType): Long =
        if (t.id == 0L) dao.insertSavingType(t) else { dao.updateSavingType(t); t.id }
}
