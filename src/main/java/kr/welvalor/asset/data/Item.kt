package kr.welvalor.asset.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// ============================================================
//  엔티티 — DB 테이블과 1:1 대응하는 불변 데이터 클래스
// ============================================================

/** 매월 복사의 원천 */
@Entity(tableName = "items")
data class Item(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: String,                 // Kind.EXPENSE / Kind.SAVING
    val name: String,
    val defaultAmount: Long,          // 원 단위 정수
    val savingTypeId: Long? = null,   // 저축항목인 경우 어느 type 소속인지
    val accountId: Long? = null,      // 기본 출금/납부 계좌
    val sortOrder: Int = 0,           // 화면 순서
    val deleted: Boolean = false
)
