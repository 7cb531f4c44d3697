/*
 * Item kind codes with display labels.
 */
package kr.welvalor.asset.data

/**
 * 항목 종류.
 */
object Kind {
    const val EXPENSE = "EXPENSE"
    const val SAVING = "SAVING"
    /**
     * Any code other than SAVING gets the expense label.
     */
    fun label(k: String): String = when (k) {
        SAVING -> "저축·투자"
        else -> "고정지출"
    }
}
