package kr.welvalor.asset.data

/**
 * 한 슬롯의 '실제로 낸 금액'. actual이 채워지면 그게 우선이고,
 * 안 채워지면 예정 금액으로 산다.
 */
val Entry.paidAmount: Long get() = actual ?: planned
