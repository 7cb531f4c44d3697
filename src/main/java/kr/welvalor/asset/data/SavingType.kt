package kr.welvalor.asset.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 저축 항목들이 묶이는 유형 마스터 */
@Entity(tableName = "saving_types")
data class SavingType(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val grp: String,
    val sortOrder: Int = 0,
    val deleted: Boolean = false
)
