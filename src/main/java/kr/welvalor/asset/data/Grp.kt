/*
 * Constant group codes for saving types, with display labels.
 */
package kr.welvalor.asset.data

/**
 * 저축 유형 그룹.
 */
object Grp {
    const val SAVING = "SAVING"
    const val INVEST = "INVEST"
    const val PENSION = "PENSION"
    val all: List<String> = listOf(SAVING, INVEST, PENSION)
    /**
     * Null or any unknown code falls back to the SAVING label.
     */
    fun label(g: String?): String = when (g) {
        INVEST -> "금융 투자"
        PENSION -> "연금·장기저축"
        else -> "순수 저축"
    }
}
