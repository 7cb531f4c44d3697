package kr.welvalor.asset.data

import androidx.room.Entity

// 월별 통장 기본 할당 금액
@Entity(tableName = "allocations", primaryKeys = ["ym", "accountId"])
data class Allocation(val ym: Int, val accountId: Long, val amount: Long)
