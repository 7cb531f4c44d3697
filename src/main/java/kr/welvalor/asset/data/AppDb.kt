/*
 * Room database over the seven entity tables at schema version 1, and each call to open builds a
 * new instance on the file NAME.
 */
package kr.welvalor.asset.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration

@Database(
    entities = [Account::class, Allocation::class, Item::class, SavingType::class,
        MonthRec::class, Entry::class, Tx::class],
    version = 1,
    exportSchema = false,
)
abstract class AppDb : RoomDatabase() {
    abstract fun dao(): AppDao

    companion object {
        const val NAME = "asset.db"

        // 스키마를 바꾸면 여기에 Migration 을 추가하고 version 을 올립니다.
        private val MIGRATIONS: Array<Migration> = emptyArray()

        /**
         * With no migrations registered, opening a file at another schema version throws.
         */
        fun open(c: Context): AppDb =
            Room.databaseBuilder(c, AppDb::class.java, NAME)
                .addMigrations(*MIGRATIONS)
                .build()
    }
}
