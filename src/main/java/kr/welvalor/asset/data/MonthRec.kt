package kr.welvalor.asset.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 월별 사용자 입력 — 월급 */
@Entity(tableName = "months")
data class MonthRec(
    @PrimaryKey val ym: Int,
    val salary: Long? = null
)
