package kr.welvalor.asset.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 거래 내역 */
@Entity(tableName = "account_txs")
data class Tx(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ym: Int,
    val day: Int,
    val type: String,         // IN / OUT / TRANSFER
    val accountId: Long,
    val toAccountId: Long? = null,  // TRANSFER 도착통장
    val amount: Long,
    val memo: String = ""
)
