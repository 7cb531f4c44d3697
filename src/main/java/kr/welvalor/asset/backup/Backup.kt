/*
 * Converts the whole database to one JSON object and back, and keeps a rolling set of daily backup
 * files. export reads every table inside one transaction and writes each row as a flat JSON
 * object. parse checks the app marker and schema, then rebuilds the row types. restore replaces
 * all tables with the parsed rows in one transaction. autoBackupIfNeeded chains autoDir and export
 * to write at most one unforced file per day per tag, and autoBackups lists those files newest
 * first.
 */
package kr.welvalor.asset.backup

import android.content.Context
import androidx.room.withTransaction
import kr.welvalor.asset.data.Account
import kr.welvalor.asset.data.Allocation
import kr.welvalor.asset.data.AppDb
import kr.welvalor.asset.data.Entry
import kr.welvalor.asset.data.Item
import kr.welvalor.asset.data.MonthRec
import kr.welvalor.asset.data.SavingType
import kr.welvalor.asset.data.Tx
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 기록 전체 직렬화. */
object Backup {

    /**
     * Marker written into every export; parse rejects any JSON whose "app" field differs from it.
     */
    const val APP = "welvalor-asset"
    /**
     * Format version: parse accepts backups with this number or lower and refuses higher ones.
     */
    const val SCHEMA = 1

    /**
     * Nullable columns are written as JSONObject.NULL so the key stays present and parse can tell
     * null apart from zero or an empty string; createdAt is epoch milliseconds at export time and
     * is not read back by parse.
     */
    suspend fun export(db: AppDb): JSONObject {
        val d = db.dao()
        return db.withTransaction {    // 여러 SELECT를 일관된 스냅샷으로
            JSONObject().apply {
            put("app", APP)
            put("schema", SCHEMA)
            put("createdAt", System.currentTimeMillis())
            put("items", arr(d.allItems()) {
                JSONObject().put("id", it.id).put("kind", it.kind).put("name", it.name)
                    .put("defaultAmount", it.defaultAmount)
                    .put("savingTypeId", it.savingTypeId ?: JSONObject.NULL)
                    .put("accountId", it.accountId ?: JSONObject.NULL)
                    .put("sortOrder", it.sortOrder).put("deleted", it.deleted)
            })
            put("savingTypes", arr(d.allSavingTypes()) {
                JSONObject().put("id", it.id).put("name", it.name).put("grp", it.grp)
                    .put("sortOrder", it.sortOrder).put("deleted", it.deleted)
            })
            put("months", arr(d.allMonths()) {
                JSONObject().put("ym", it.ym).put("salary", it.salary ?: JSONObject.NULL)
            })
            put("entries", arr(d.allEntries()) {
                JSONObject().put("id", it.id).put("ym", it.ym).put("itemId", it.itemId)
                    .put("kind", it.kind).put("name", it.name)
                    .put("savingTypeName", it.savingTypeName ?: JSONObject.NULL)
                    .put("grp", it.grp ?: JSONObject.NULL)
                    .put("accountId", it.accountId ?: JSONObject.NULL)
                    .put("planned", it.planned).put("checked", it.checked)
                    .put("actual", it.actual ?: JSONObject.NULL).put("sortOrder", it.sortOrder)
            })
            put("accounts", arr(d.allAccounts()) {
                JSONObject().put("id", it.id).put("name", it.name).put("bank", it.bank)
                    .put("purpose", it.purpose).put("openingBalance", it.openingBalance)
                    .put("openingYm", it.openingYm)
                    .put("defaultAllocation", it.defaultAllocation)
                    .put("sortOrder", it.sortOrder).put("deleted", it.deleted)
            })
            put("tx", arr(d.allTx()) {
                JSONObject().put("id", it.id).put("ym", it.ym).put("day", it.day)
                    .put("type", it.type).put("accountId", it.accountId)
                    .put("toAccountId", it.toAccountId ?: JSONObject.NULL)
                    .put("amount", it.amount).put("memo", it.memo)
            })
            put("allocations", arr(d.allAllocations()) {
                JSONObject().put("ym", it.ym).put("accountId", it.accountId).put("amount", it.amount)
            })
        }
        }
    }

    /**
     * Holds one row list per table, in the shape restore inserts them.
     */
    data class Parsed(
        val items: List<Item>, val types: List<SavingType>, val months: List<MonthRec>,
        val entries: List<Entry>, val accounts: List<Account>, val tx: List<Tx>,
        val allocations: List<Allocation>,
    ) {
        /**
         * Counts only items and accounts not marked deleted, but every month record, so 3 items
         * with 1 deleted across 2 months reports 2 items and 2 months.
         */
        fun summary(): String =
            "항목 ${items.count { !it.deleted }}개 · 기록 ${months.size}개월 · 통장 ${accounts.count { !it.deleted }}개"
    }

    fun parse(j: JSONObject): Parsed {
        // A missing or different "app" value, such as a JSON file made by something else, stops
        // parsing before any table is read.
        if (j.optString("app") != APP) throw Crypto.NotBackup()
        // A missing schema counts as 0 and passes; a backup with schema 2 against SCHEMA 1 ends
        // here with an IllegalStateException carrying the message.
        if (j.optInt("schema", 0) > SCHEMA)
            error("더 새로운 버전의 앱에서 만든 백업입니다. 앱을 먼저 업데이트하세요.")
        // 누락되었거나 JSON null인 문자열 필드는 null로 (optString은 ""로 폴백하므로 명시 처리).
        fun optStrOrNull(o: JSONObject, k: String): String? =
            if (!o.isNull(k) && o.has(k)) o.getString(k) else null
        // Long? 전용(optLong은 null을 0으로 폴백해 "null이면 NULL 처리" 의도와 달라 명시 처리).
        fun optLongOrNull(o: JSONObject, k: String): Long? =
            if (!o.isNull(k) && o.has(k)) o.getLong(k) else null
        // Missing arrays become empty lists through list. Required fields use getX and throw
        // JSONException when absent, while sortOrder, deleted, checked, bank, purpose, memo,
        // openingBalance and defaultAllocation fall back to 0, false or "" through the optX calls.
        return Parsed(
            items = list(j.optJSONArray("items")) {
                Item(it.getLong("id"), it.getString("kind"), it.getString("name"),
                    it.getLong("defaultAmount"), optLongOrNull(it, "savingTypeId"),
                    optLongOrNull(it, "accountId"),
                    it.optInt("sortOrder"), it.optBoolean("deleted"))
            },
            types = list(j.optJSONArray("savingTypes")) {
                SavingType(it.getLong("id"), it.getString("name"), it.getString("grp"),
                    it.optInt("sortOrder"), it.optBoolean("deleted"))
            },
            months = list(j.optJSONArray("months")) {
                MonthRec(it.getInt("ym"), optLongOrNull(it, "salary"))
            },
            entries = list(j.optJSONArray("entries")) {
                Entry(it.getLong("id"), it.getInt("ym"), it.getLong("itemId"), it.getString("kind"),
                    it.getString("name"), optStrOrNull(it, "savingTypeName"),
                    optStrOrNull(it, "grp"), optLongOrNull(it, "accountId"),
                    it.getLong("planned"), it.optBoolean("checked"),
                    optLongOrNull(it, "actual"), it.optInt("sortOrder"))
            },
            accounts = list(j.optJSONArray("accounts")) {
                Account(it.getLong("id"), it.getString("name"), it.optString("bank"),
                    it.optString("purpose"), it.optLong("openingBalance"), it.getInt("openingYm"),
                    it.optLong("defaultAllocation"), it.optInt("sortOrder"), it.optBoolean("deleted"))
            },
            tx = list(j.optJSONArray("tx")) {
                Tx(it.getLong("id"), it.getInt("ym"), it.getInt("day"), it.getString("type"),
                    it.getLong("accountId"), optLongOrNull(it, "toAccountId"),
                    it.getLong("amount"), it.optString("memo"))
            },
            allocations = list(j.optJSONArray("allocations")) {
                Allocation(it.getInt("ym"), it.getLong("accountId"), it.getLong("amount"))
            },
        )
    }

    /** 데이터 덮어쓰기 복원. */
    suspend fun restore(db: AppDb, p: Parsed) {
        val d = db.dao()
        // 삭제+재삽입을 한 트랜잭션으로: 중간 실패 시 이전 데이터로 롤백(반쯤 지워진 상태 방지)
        db.withTransaction {
            // Every table is emptied first so restored ids cannot collide with existing rows;
            // entries, allocations, tx and months are cleared before the items and accounts their
            // rows point at.
            d.clearEntries(); d.clearAllocations(); d.clearTx(); d.clearMonths()
            d.clearItems(); d.clearSavingTypes(); d.clearAccounts()
            // Inserts go from referenced rows to referencing rows: saving types and accounts
            // before items holding savingTypeId and accountId, items before entries holding
            // itemId, and accounts before tx and allocations. A throw anywhere in the block also
            // rolls back the clears.
            d.insertSavingTypes(p.types)
            d.insertAccounts(p.accounts)
            d.insertItems(p.items)
            d.insertMonths(p.months)
            d.insertEntriesStrict(p.entries)
            d.insertTxs(p.tx)
            d.insertAllocations(p.allocations)
        }
    }

    // --- 일일 자동백업 ---
    fun autoDir(c: Context): File = File(c.filesDir, "autobackup").apply { mkdirs() }

    /** 오늘 자동백업이 없고(또는 force), 데이터가 있으면 1회 기록 + 14개 보관. */
    suspend fun autoBackupIfNeeded(c: Context, db: AppDb, force: Boolean = false, tag: String = "auto") {
        // The day key uses the device's local time; with tag "auto" a normal run looks for
        // auto-yyyyMMdd.json, so a second call on the same day returns at the exists check.
        val today = SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Date())
        val dir = autoDir(c)
        val todayFile = File(dir, "$tag-$today.json")
        // force: 같은 날 기존 백업과 겹치지 않도록 시각 접미사
        if (todayFile.exists() && !force) return
        // The export must run before the empty check, because the months and items counts are read
        // from its arrays; nothing is written only when both are zero.
        val j = export(db)
        val months = j.getJSONArray("months").length()
        val items = j.getJSONArray("items").length()
        // 데이터가 없는 날은 빈 백업을 만들지 않음
        if (months == 0 && items == 0) return
        // 원자적 쓰기: 임시파일에 쓴 뒤 rename (중단돼도 반쪽 파일이 안 남음)
        val finalName = if (force) "$tag-$today-${System.currentTimeMillis() % 100000}.json"
                        else todayFile.name
        // Written under a .tmp name first. Forced names keep the last five digits of the clock,
        // e.g. millis ending 1234567 gives auto-yyyyMMdd-34567.json. The listings below match only
        // names ending in .json, so a leftover .tmp is neither pruned nor returned by autoBackups.
        val tmp = File(dir, "$finalName.tmp").apply { writeText(j.toString()) }
        tmp.renameTo(File(dir, finalName))
        // Keeps the 14 newest .json files by modification time across every tag in the folder and
        // deletes the rest; with 16 files the two oldest go.
        dir.listFiles { f -> f.name.endsWith(".json") }
            ?.sortedByDescending { it.lastModified() }
            ?.drop(14)?.forEach { it.delete() }
    }

    /**
     * Returns an empty list when listFiles yields null, ordered newest first like the pruning
     * above.
     */
    fun autoBackups(c: Context): List<File> =
        autoDir(c).listFiles { f -> f.name.endsWith(".json") }
            ?.sortedByDescending { it.lastModified() }
            ?.toList() ?: emptyList()

    // --- 직렬화 헬퍼 ---
    private fun <T> arr(list: List<T>, f: (T) -> JSONObject) =
        org.json.JSONArray().apply { list.forEach { put(f(it)) } }

    /**
     * A null array, from a missing key or a non-array value, gives an empty list; each element
     * must be a JSON object or getJSONObject throws.
     */
    private fun <T> list(a: org.json.JSONArray?, f: (JSONObject) -> T): List<T> =
        if (a == null) emptyList() else (0 until a.length()).map { f(a.getJSONObject(it)) }
}
