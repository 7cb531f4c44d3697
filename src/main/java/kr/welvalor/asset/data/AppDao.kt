/*
 * Room data access for the whole schema, in three groups: Flow queries that emit again whenever
 * their tables change, suspend one-shot reads, and writes. Active-only queries filter on deleted=0
 * and sort by sortOrder, then id. The all* reads and clear* deletes cover every row, deleted ones
 * included, which suits full snapshots and restores. Conflict handling differs from one insert to
 * the next, so pick the method with care: REPLACE overwrites, ABORT throws and IGNORE keeps the
 * existing row.
 */
package kr.welvalor.asset.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    // ── 흐름 ──
    @Query("SELECT * FROM accounts WHERE deleted=0 ORDER BY sortOrder, id")
    fun accountsFlow(): Flow<List<Account>>

    /**
     * Keeps soft-deleted accounts, in the same order as accountsFlow.
     */
    @Query("SELECT * FROM accounts ORDER BY sortOrder, id")
    fun allAccountsFlow(): Flow<List<Account>>

    @Query("SELECT * FROM items WHERE deleted=0 ORDER BY sortOrder, id")
    fun itemsFlow(): Flow<List<Item>>

    @Query("SELECT * FROM saving_types WHERE deleted=0 ORDER BY sortOrder, id")
    fun savingTypesFlow(): Flow<List<SavingType>>

    @Query("SELECT * FROM allocations WHERE ym=:ym")
    fun allocationsFlow(ym: Int): Flow<List<Allocation>>

    /**
     * Sorted by category first, so the entries of one category come out together.
     */
    @Query("SELECT * FROM entries WHERE ym=:ym ORDER BY category, sortOrder, id")
    fun entriesFlow(ym: Int): Flow<List<Entry>>

    // 전 월 치를 한 번에 읽는다
    @Query("SELECT * FROM entries")
    fun allEntriesFlow(): Flow<List<Entry>>

    @Query("SELECT * FROM months")
    fun allMonthsFlow(): Flow<List<MonthRec>>

    @Query("SELECT * FROM account_txs ORDER BY id")
    fun allTxFlow(): Flow<List<Tx>>

    /**
     * Emits null while no row exists for ym, and emits again whenever months changes.
     */
    @Query("SELECT * FROM months WHERE ym=:ym")
    fun monthFlow(ym: Int): Flow<MonthRec?>

    // ── 즉시 읽기 ──
    @Query("SELECT * FROM months WHERE ym=:ym")
    suspend fun month(ym: Int): MonthRec?

    @Query("SELECT * FROM months")
    suspend fun allMonths(): List<MonthRec>

    /**
     * Returns only ym keys, in ascending order, and includes ym itself when a row for it exists.
     */
    @Query("SELECT ym FROM months WHERE ym>=:ym ORDER BY ym")
    suspend fun monthsFrom(ym: Int): List<Int>

    @Query("SELECT * FROM accounts WHERE deleted=0 ORDER BY sortOrder, id")
    suspend fun activeAccounts(): List<Account>

    @Query("SELECT * FROM accounts")
    suspend fun allAccounts(): List<Account>

    /**
     * Matches every entry of the item from fromYm onward, deleted rows included, in no guaranteed
     * order.
     */
    @Query("SELECT * FROM entries WHERE itemId=:itemId AND ym>=:fromYm")
    suspend fun openEntriesOfItem(itemId: Long, fromYm: Int): List<Entry>

    @Query("SELECT * FROM items WHERE deleted=0 ORDER BY sortOrder, id")
    suspend fun activeItems(): List<Item>

    @Query("SELECT * FROM items WHERE id=:id")
    suspend fun item(id: Long): Item?

    @Query("SELECT COALESCE(MAX(sortOrder)+1,0) FROM accounts")
    suspend fun maxAccountOrder(): Int

    /**
     * Gives the next sortOrder for appending at the end: orders 0, 1, 4 give 5, and an empty table
     * gives 0 through COALESCE.
     */
    @Query("SELECT COALESCE(MAX(sortOrder)+1,0) FROM items")
    suspend fun maxItemOrder(): Int

    // 전체 스냅샷(삭제된 행 포함)
    @Query("SELECT * FROM items")
    suspend fun allItems(): List<Item>

    @Query("SELECT * FROM saving_types WHERE id=:id")
    suspend fun savingType(id: Long): SavingType?

    @Query("SELECT COUNT(*) FROM saving_types")
    suspend fun savingTypeCount(): Int

    @Insert suspend fun insertSavingType(t: SavingType): Long
    @Update suspend fun updateSavingType(t: SavingType)

    @Query("SELECT * FROM allocations")
    suspend fun allAllocations(): List<Allocation>

    @Query("SELECT * FROM entries")
    suspend fun allEntries(): List<Entry>

    @Query("SELECT * FROM account_txs")
    suspend fun allTx(): List<Tx>

    /**
     * Sorted in descending order, the opposite of savingTypesFlow.
     */
    @Query("SELECT * FROM saving_types ORDER BY sortOrder DESC, id DESC")
    suspend fun allSavingTypes(): List<SavingType>

    /**
     * Used together with insertSavingTypes to replace the whole table.
     */
    @Query("DELETE FROM saving_types")
    suspend fun clearSavingTypes()
    @Insert suspend fun insertSavingTypes(l: List<SavingType>)

    // ── 쓰기 ──
    @Insert suspend fun insertAccount(a: Account): Long
    @Insert suspend fun insertAccounts(l: List<Account>)
    @Update suspend fun updateAccount(a: Account)

    @Insert suspend fun insertItem(i: Item): Long
    @Insert suspend fun insertItems(l: List<Item>)
    @Update suspend fun updateItem(i: Item)

    @Insert suspend fun insertMonth(m: MonthRec): Long
    @Insert suspend fun insertMonths(l: List<MonthRec>)
    @Update suspend fun updateMonth(m: MonthRec)

    /**
     * REPLACE deletes the row that has the same key and inserts the new one, so it overwrites that
     * entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntries(list: List<Entry>)

    // 충돌 시 덮어쓰지 않고 예외로 중단한다
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEntriesStrict(l: List<Entry>)

    @Update suspend fun updateEntry(e: Entry)
    @Update suspend fun updateEntries(list: List<Entry>)
    @Delete suspend fun deleteEntries(list: List<Entry>)

    @Insert suspend fun insertTx(t: Tx): Long
    @Insert suspend fun insertTxs(l: List<Tx>)
    @Update suspend fun updateTx(t: Tx)
    @Delete suspend fun deleteTx(t: Tx)

    /**
     * Clears checks only for one category in one month, with kind compared against the category
     * column.
     */
    @Query("UPDATE entries SET checked=0 WHERE ym=:ym AND category=:kind")
    suspend fun resetChecks(ym: Int, kind: String)

    @Query("UPDATE entries SET checked=0 WHERE ym=:ym")
    suspend fun resetAllChecks(ym: Int)

    /**
     * IGNORE keeps the amount of an existing (ym, accountId) pair, so only the missing pairs are
     * added.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAllocationsIgnore(list: List<Allocation>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllocations(l: List<Allocation>)

    /**
     * Changes only rows that already exist, for fromYm and later months, and never creates rows
     * for months that have none.
     */
    @Query("UPDATE allocations SET amount=:amount WHERE accountId=:accountId AND ym>=:fromYm")
    suspend fun updateAllocationsFrom(accountId: Long, fromYm: Int, amount: Long)

    /**
     * Sets the amount for a single (ym, accountId) pair, whether or not that pair is already
     * stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAllocation(a: Allocation)

    // ── 전체 삭제 ──
    @Query("DELETE FROM accounts") suspend fun clearAccounts()
    /**
     * Like the other clear* calls, this removes soft-deleted rows as well.
     */
    @Query("DELETE FROM items") suspend fun clearItems()
    @Query("DELETE FROM months") suspend fun clearMonths()
    @Query("DELETE FROM entries") suspend fun clearEntries()
    @Query("DELETE FROM account_txs") suspend fun clearTx()
    @Query("DELETE FROM allocations") suspend fun clearAllocations()
}
