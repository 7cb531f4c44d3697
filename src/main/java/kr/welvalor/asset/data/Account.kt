/*
 * Room entity for the accounts table, where deleted marks an account as removed while its row
 * stays stored, and openingBalance defaults to 0 in the schema.
 */
package kr.welvalor.asset.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
data class Account(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val bank: String = "",
    val purpose: String = "",
    @ColumnInfo(defaultValue = "0") val openingBalance: Long = 0,
    val openingYm: Int,
    val defaultAllocation: Long = 0,
    val sortOrder: Int = 0,
    val deleted: Boolean = false,
)
