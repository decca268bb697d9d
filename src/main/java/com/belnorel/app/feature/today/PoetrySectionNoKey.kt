/*
 * A content-type function that returns null for every pick.
 */
package com.belnorel.app.feature.today

internal object PoetrySectionNoKey : (PoetryTodayPick) -> Any? {
    override fun invoke(item: PoetryTodayPick): Any? = null
}
