/*
 * Lists the two memo paths, each with a stable rawValue and display title and subtitle.
 */
package com.belnorel.app.feature.tools.schedulememo

internal enum class ScheduleMemoPath(val rawValue: String) {
    chooseDate("chooseDate"),
    directMemo("directMemo");

    /**
     * The when is exhaustive, so a new case must add its text.
     */
    val title: String
        get() =
            when (this) {
                chooseDate -> "挑选日期"
                directMemo -> "直接记下"
            }

    val subtitle: String
        get() =
            when (this) {
                chooseDate -> "有事情，先比较日期"
                directMemo -> "日期已定，只做提醒"
            }
}
