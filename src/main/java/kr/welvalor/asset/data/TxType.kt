/*
 * Transaction type codes with display labels.
 */
package kr.welvalor.asset.data

/**
 * 거래 유형.
 */
object TxType {
    const val IN = "IN"
    const val OUT = "OUT"
    const val TRANSFER = "TRANSFER"
    /**
     * Any code other than IN or OUT is labelled as an internal transfer.
     */
    fun label(t: String): String = when (t) {
        IN -> "입금"; OUT -> "출금"; else -> "내부이체"
    }
}
